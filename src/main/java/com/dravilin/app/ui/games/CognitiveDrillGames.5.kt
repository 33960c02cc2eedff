/*
 * Runs an emoji memory drill whose state lives in Compose MutableState holders supplied by the
 * caller. startRound launches a coroutine that builds a random sequence, flashes it one position
 * at a time, then masks every position but one and offers four choices. handleAnswer compares the
 * tapped emoji with the stored sequence at the asked position. A right answer raises score and
 * level and starts the next round at once; a wrong one only reports the answer. The read and write
 * helpers get or set a holder's value.
 */
package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState
import com.dravilin.app.utils.SoundEffects
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.random.Random

private fun readLevel(state: MutableState<Int>): Int = state.value
private fun writeLevel(state: MutableState<Int>, i: Int) { state.value = i }
private fun readScore(state: MutableState<Int>): Int = state.value
private fun writeScore(state: MutableState<Int>, i: Int) { state.value = i }
private fun readDisplaySequence(state: MutableState<List<String>>): List<String> = state.value
private fun readFullSequence(state: MutableState<List<String>>): List<String> = state.value
private fun readOptions(state: MutableState<List<String>>): List<String> = state.value
private fun readTargetIndex(state: MutableState<Int?>): Int? = state.value
private fun readIsPlaying(state: MutableState<Boolean>): Boolean = state.value
private fun writeIsPlaying(state: MutableState<Boolean>, z: Boolean) { state.value = z }
private fun readStatusText(state: MutableState<String>): String = state.value
private fun startRound(
    scope: CoroutineScope,
    emojis: List<String>,
    isPlaying: MutableState<Boolean>,
    options: MutableState<List<String>>,
    targetIdx: MutableState<Int?>,
    level: MutableState<Int>,
    fullSequence: MutableState<List<String>>,
    statusText: MutableState<String>,
    displaySequence: MutableState<List<String>>
) {
    // The round runs in a coroutine so its delays suspend instead of blocking, and isPlaying stays
    // true until the options are ready.
    scope.launch {
        writeIsPlaying(isPlaying, true)
        writeOptions(options, emptyList())
        // Clearing the target first makes handleAnswer ignore any tap made while the sequence is
        // still flashing.
        writeTargetIndex(targetIdx, null)
        val baseLen = readLevel(level)
        // Length grows with level but caps at six: level 0 gives 3, and level 3 or higher gives 6.
        val len = (baseLen + 3).coerceAtMost(6)
        val sequence = List(len) { emojis.random() }
        writeFullSequence(fullSequence, sequence)
        writeStatusText(statusText, "Memorize the sequence!")
        // Flash time drops 50 ms per level with a 350 ms floor: level 2 gives 700 ms, and level 10
        // would give 300, which is raised to 350.
        val flashDelay = (800 - (baseLen * 50)).coerceAtLeast(350).toLong()
        // Flash each emoji in turn, hiding the sequence between flashes
        for (i in 0 until len) {
            writeDisplaySequence(displaySequence, List(len) { idx -> if (idx == i) sequence[i] else "•" })
            SoundEffects.playGameTone(400.0 + (i * 50), 0.10)
            delay(flashDelay)
            writeDisplaySequence(displaySequence, List(len) { "•" })
            delay(120L)
        }
        val targetPos = Random.nextInt(len)
        writeTargetIndex(targetIdx, targetPos)
        writeDisplaySequence(displaySequence, List(len) { idx -> if (idx == targetPos) "❓" else "•" })
        writeStatusText(statusText, "Which emoji was at position ${targetPos + 1}?")
        val correctEmoji = sequence[targetPos]
        // Seeding the set with the correct emoji guarantees it is one of the choices, and the set
        // keeps every choice distinct.
        val optionsSet = mutableSetOf(correctEmoji)
        while (optionsSet.size < 4) {
            optionsSet.add(emojis.random())
        }
        // Shuffling stops the correct emoji from always being shown first.
        writeOptions(options, optionsSet.toList().shuffled())
        writeIsPlaying(isPlaying, false)
    }
}
private fun handleAnswer(
    targetIdx: MutableState<Int?>,
    fullSequence: MutableState<List<String>>,
    score: MutableState<Int>,
    level: MutableState<Int>,
    statusText: MutableState<String>,
    scope: CoroutineScope,
    emojis: List<String>,
    isPlaying: MutableState<Boolean>,
    options: MutableState<List<String>>,
    displaySequence: MutableState<List<String>>,
    selected: String
) {
    // A null target means no question is open yet, so the tap is ignored.
    val tIdx = readTargetIndex(targetIdx) ?: return
    val correctEmoji = readFullSequence(fullSequence)[tIdx]
    if (selected == correctEmoji) {
        writeScore(score, readScore(score) + 10)
        // The higher level makes the next round's sequence longer and its flashes shorter.
        writeLevel(level, readLevel(level) + 1)
        SoundEffects.playCoinSound()
        writeStatusText(statusText, "Correct! +10 points.")
        startRound(scope, emojis, isPlaying, options, targetIdx, level, fullSequence, statusText, displaySequence)
    } else {
        SoundEffects.playGameTone(200.0, 0.3)
        // The target stays set after a wrong answer, so the player can answer the same question
        // again, with score and level unchanged.
        writeStatusText(statusText, "Wrong! Answer was $correctEmoji.")
    }
}
