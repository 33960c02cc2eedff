/*
 * Runs a word-memory game over Compose state holders that callers own and pass in. startRound
 * launches a coroutine that picks target words, shows them for four seconds, then hides them and
 * publishes a shuffled mix of targets and distractors. checkAnswer compares the player's selection
 * with the targets as sets. An exact match adds points, raises the level and starts the next round
 * at once. A miss only reports the correct words. The same state objects must go to both functions
 * so they act on one shared round.
 */
package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState
import com.dravilin.app.utils.SoundEffects
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// ── Verbal Recall ──────────────────────────────────────────────────────────────

private fun readLevel(state: MutableState<Int>): Int {
    return state.value
}

private fun writeLevel(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun readScore(state: MutableState<Int>): Int {
    return state.value
}

private fun writeScore(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun readTargetWords(state: MutableState<List<String>>): List<String> {
    return state.value
}

private fun writeTargetWords(state: MutableState<List<String>>, value: List<String>) {
    state.value = value
}

private fun readOptions(state: MutableState<List<String>>): List<String> {
    return state.value
}

private fun writeOptions(state: MutableState<List<String>>, value: List<String>) {
    state.value = value
}

private fun readSelectedWords(state: MutableState<Set<String>>): Set<String> {
    return state.value
}

private fun writeSelectedWords(state: MutableState<Set<String>>, value: Set<String>) {
    state.value = value
}

private fun readIsShowing(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun writeIsShowing(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readStatusText(state: MutableState<String>): String {
    return state.value
}

private fun writeStatusText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun startRound(
    scope: CoroutineScope,
    allPossibleWords: List<String>,
    selectedWords: MutableState<Set<String>>,
    isShowing: MutableState<Boolean>,
    level: MutableState<Int>,
    targetWords: MutableState<List<String>>,
    statusText: MutableState<String>,
    matchingWords: MutableState<List<String>>
) {
    scope.launch {
        // Clearing the previous selection first means a new round never starts with old picks
        // counted.
        writeSelectedWords(selectedWords, emptySet())
        writeIsShowing(isShowing, true)

        // Word count grows by one every two levels and is capped at six: level 0 gives 3, level 4
        // gives 5, level 7 gives 6.
        val wordCount = (readLevel(level) / 2 + 3).coerceAtMost(6)
        val wordsToTarget = allPossibleWords.shuffled().take(wordCount)
        writeTargetWords(targetWords, wordsToTarget)

        writeStatusText(statusText, "Memorize these $wordCount words!")

        // Words stay visible for the memorization period
        delay(4000L)

        // Shuffle & present matching stage options
        writeIsShowing(isShowing, false)

        // Subtracting a set removes every copy of each target from the pool. If fewer than
        // wordCount words remain, there are fewer distractors than targets.
        val remaining = allPossibleWords - wordsToTarget.toSet()
        val distractors = remaining.shuffled().take(wordCount)
        val allOptions = (wordsToTarget + distractors).shuffled()
        writeOptions(matchingWords, allOptions)
        writeStatusText(statusText, "Select the words you saw!")
    }
}

private fun checkAnswer(
    selectedWords: MutableState<Set<String>>,
    targetWords: MutableState<List<String>>,
    score: MutableState<Int>,
    level: MutableState<Int>,
    statusText: MutableState<String>,
    scope: CoroutineScope,
    allPossibleWords: List<String>,
    isShowing: MutableState<Boolean>,
    matchingWords: MutableState<List<String>>
) {
    val selected = readSelectedWords(selectedWords)
    val correctSet = readTargetWords(targetWords).toSet()

    // Set equality ignores order, but any missed word or any extra pick counts as a miss.
    if (selected == correctSet) {
        writeScore(score, readScore(score) + 20)
        writeLevel(level, readLevel(level) + 1)
        SoundEffects.playCoinSound()
        writeStatusText(statusText, "Perfect recall! +20 points.")
        // The new coroutine soon replaces this success message with the memorize prompt.
        startRound(scope, allPossibleWords, selectedWords, isShowing, level, targetWords, statusText, matchingWords)
    } else {
        // A miss leaves score and level unchanged and starts no new round.
        SoundEffects.playGameTone(200.0, 0.3)
        writeStatusText(statusText, "Some words missed. Correct: ${readTargetWords(targetWords).joinToString(", ")}")
    }
}

private fun notifyScore(onScoreChanged: (Int) -> Unit, score: MutableState<Int>) {
    onScoreChanged(readScore(score))
}
