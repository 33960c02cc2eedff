/*
 * Generates and checks rapid arithmetic problems kept in Compose MutableState objects. startGame
 * resets level, score and the flags, then has generateProblem write the question, answer, four
 * shuffled choices and a level-based time limit. handleAnswer acts only while running, unlocked
 * and with time left; a correct pick raises score and level, then generates the next problem.
 */
package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState
import com.dravilin.app.utils.SoundEffects
import kotlin.random.Random

// --- Math Rapid ---
private fun generateProblem(
    level: MutableState<Int>,
    problemText: MutableState<String>,
    answer: MutableState<Int>,
    choices: MutableState<List<Int>>,
    timeLimitSeconds: MutableState<Int>,
    problemCount: MutableState<Int>
) {
    // nextInt excludes its upper bound, so type is 0..3 and the else branch handles division.
    val type = Random.nextInt(0, 4)
    when (type) {
        0 -> {
            // At level 1, a ranges over 2..13 and b over 2..12.
            val a = Random.nextInt(2, 10 + level.value * 4)
            val b = Random.nextInt(2, 10 + level.value * 3)
            problemText.value = "$a + $b = ?"
            answer.value = a + b
        }
        1 -> {
            val x = Random.nextInt(2, 10 + level.value * 4)
            // y never exceeds x, so the difference is never negative.
            val y = Random.nextInt(1, x + 1)
            problemText.value = "$x - $y = ?"
            answer.value = x - y
        }
        2 -> {
            val a = Random.nextInt(2, 5 + (level.value * 1.5).toInt())
            val b = Random.nextInt(2, 5 + level.value)
            problemText.value = "$a × $b = ?"
            answer.value = a * b
        }
        else -> {
            val divisor = Random.nextInt(2, 5 + level.value)
            val quotient = Random.nextInt(2, 6 + (level.value * 1.5).toInt())
            // Building the dividend from divisor times quotient keeps every division exact; for
            // example, 4 and 6 give "24 ÷ 4 = ?".
            val dividend = divisor * quotient
            problemText.value = "$dividend ÷ $divisor = ?"
            answer.value = quotient
        }
    }
    // Three distinct non-negative distractors close to the correct answer
    val options = mutableSetOf(answer.value)
    // Near zero, negative candidates fold onto 0, but deltas 1..6 still supply enough distinct
    // values for the loop to end.
    while (options.size < 4) {
        val delta = Random.nextInt(-6, 7)
        val candidate = (answer.value + delta).coerceAtLeast(0)
        if (candidate != answer.value) {
            options.add(candidate)
        }
    }
    choices.value = options.toList().shuffled()
    timeLimitSeconds.value = mathRapidTimeLimitSeconds(level.value)
    problemCount.value += 1
}

fun handleAnswer(
    isRunning: MutableState<Boolean>,
    isLocked: MutableState<Boolean>,
    timeRemaining: MutableState<Int>,
    answer: MutableState<Int>,
    score: MutableState<Int>,
    level: MutableState<Int>,
    message: MutableState<String>,
    problemText: MutableState<String>,
    choices: MutableState<List<Int>>,
    problemCount: MutableState<Int>,
    value: Int
) {
    if (!isRunning.value || isLocked.value || timeRemaining.value <= 0) return
    if (value == answer.value) {
        score.value += 10
        // Level rises before the call below, so the next problem draws from wider ranges.
        level.value += 1
        SoundEffects.playCoinSound()
        message.value = "Correct! +10 points."
        // timeRemaining is passed as the time-limit state, so a correct answer refills the
        // countdown with the new level's limit.
        generateProblem(level, problemText, answer, choices, timeRemaining, problemCount)
    } else {
        // A wrong pick keeps the same problem, score and level.
        SoundEffects.playGameTone(200.0, 0.3)
        message.value = "Wrong! Correct answer was ${answer.value}"
    }
}

private fun startGame(
    level: MutableState<Int>,
    score: MutableState<Int>,
    isLocked: MutableState<Boolean>,
    isRunning: MutableState<Boolean>,
    message: MutableState<String>,
    problemText: MutableState<String>,
    answer: MutableState<Int>,
    choices: MutableState<List<Int>>,
    timeLimitSeconds: MutableState<Int>,
    problemCount: MutableState<Int>
) {
    level.value = 1
    score.value = 0
    isLocked.value = false
    isRunning.value = true
    message.value = "Solve each problem before time runs out!"
    generateProblem(level, problemText, answer, choices, timeLimitSeconds, problemCount)
}
