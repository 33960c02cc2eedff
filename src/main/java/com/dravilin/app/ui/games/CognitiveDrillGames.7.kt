package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState
import com.dravilin.app.utils.SoundEffects
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.random.Random

private fun getLevel(state: MutableState<Int>): Int {
    return state.value
}

private fun setLevel(state: MutableState<Int>, i: Int) {
    state.value = i
}

private fun getScore(state: MutableState<Int>): Int {
    return state.value
}

private fun setScore(state: MutableState<Int>, i: Int) {
    state.value = i
}

private fun getTargetDigits(state: MutableState<String>): String {
    return state.value
}

private fun getDisplayDigits(state: MutableState<String>): String {
    return state.value
}

private fun getUserInput(state: MutableState<String>): String {
    return state.value
}

private fun isFlashing(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setFlashing(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

private fun getStatusText(state: MutableState<String>): String {
    return state.value
}

// Shows a new random digit sequence for a while, then masks it and waits for input.
private fun startRound(
    scope: CoroutineScope,
    userInput: MutableState<String>,
    isFlashing: MutableState<Boolean>,
    level: MutableState<Int>,
    targetDigits: MutableState<String>,
    statusText: MutableState<String>,
    displayDigits: MutableState<String>
) {
    scope.launch {
        setUserInput(userInput, "")
        setFlashing(isFlashing, true)
        // The sequence is the level plus two digits, capped at eight. Level 1 gives 3 digits, and
        // level 6 or higher gives 8.
        val len = minOf(getLevel(level) + 2, 8)
        val digits = (0 until len).map { Random.nextInt(10) }
        val s = digits.joinToString("")
        setTargetDigits(targetDigits, s)
        setStatusText(statusText, "Memorize the digits!")
        setDisplayDigits(displayDigits, s)
        // Digits stay visible for one second plus 400 ms each. Three digits show for 2200 ms, and
        // eight show for 4200 ms.
        delay(1000 + len * 400L)
        // The mask keeps the sequence length, so the player still sees how many digits to enter.
        setDisplayDigits(displayDigits, "•".repeat(len))
        setFlashing(isFlashing, false)
        setStatusText(statusText, "Enter the digit sequence:")
    }
}

private fun submit(
    userInput: MutableState<String>,
    targetDigits: MutableState<String>,
    score: MutableState<Int>,
    level: MutableState<Int>,
    statusText: MutableState<String>,
    scope: CoroutineScope,
    isFlashing: MutableState<Boolean>,
    displayDigits: MutableState<String>
) {
    // The answer is compared as text, so a leading zero in the target must also be typed.
    if (getUserInput(userInput) == getTargetDigits(targetDigits)) {
        setScore(score, getScore(score) + 15)
        setLevel(level, getLevel(level) + 1)
        SoundEffects.playCoinSound()
        // The level is read after the increment, so the message names the new level.
        setStatusText(statusText, "Correct! Moving to Level ${getLevel(level)}")
        startRound(scope, userInput, isFlashing, level, targetDigits, statusText, displayDigits)
    } else {
        // A wrong answer starts no new round.
        SoundEffects.playGameTone(200.0, 0.3)
        setStatusText(statusText, "Wrong! Sequence was ${getTargetDigits(targetDigits)}")
    }
}

private fun invokeWithScore(function: (Int) -> Unit, state: MutableState<Int>) {
    function(getScore(state))
}
