/*
 * Runs a matching-pairs card game whose state lives in Compose MutableState values. initDeck
 * doubles and shuffles a deck of faces and resets the flipped, matched, selection, move, score and
 * status state. handleCardClick then turns over one card per tap and keeps the first card of a
 * pair in firstSelection. On the second tap it compares the two faces, either marking a match and
 * adding score or turning both cards back after a delay in a coroutine. The flipped and matched
 * lists are indexed in step with the shuffled deck, so initDeck must run before any click.
 */
package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Matching-pairs game: state accessors, deck setup and card-click handling. These setters are
// declared elsewhere in the file:
//   private fun setDeck(state: MutableState<List<String>>, value: List<String>)
//   private fun setFlipped(state: MutableState<List<Boolean>>, value: List<Boolean>)
//   private fun setMatched(state: MutableState<List<Boolean>>, value: List<Boolean>)
//   private fun setFirstSelection(state: MutableState<Int?>, value: Int?)
//   private fun setStatus(state: MutableState<String>, value: String)

private fun deckOf(state: MutableState<List<String>>): List<String> = state.value

internal fun flippedOf(state: MutableState<List<Boolean>>): List<Boolean> = state.value

internal fun matchedOf(state: MutableState<List<Boolean>>): List<Boolean> = state.value

private fun firstSelectionOf(state: MutableState<Int?>): Int? = state.value

private fun movesOf(state: MutableState<Int>): Int = state.value

private fun setMoves(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun setScore(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun statusOf(state: MutableState<String>): String = state.value

private fun initDeck(
    deck: List<String>,
    deckState: MutableState<List<String>>,
    flippedState: MutableState<List<Boolean>>,
    matchedState: MutableState<List<Boolean>>,
    firstSelection: MutableState<Int?>,
    moves: MutableState<Int>,
    score: MutableState<Int>,
    status: MutableState<String>
) {
    // Each face appears twice, so four faces give eight cards in random order, and an empty deck
    // gives empty lists.
    val doubled = (deck + deck).shuffled()
    setDeck(deckState, doubled)
    // The flipped and matched lists must be the same length as the deck, because handleCardClick
    // uses one index across all three.
    setFlipped(flippedState, List(doubled.size) { false })
    setMatched(matchedState, List(doubled.size) { false })
    setFirstSelection(firstSelection, null)
    setMoves(moves, 0)
    setScore(score, 0)
    setStatus(status, "Tap cards to flip and match pairs!")
}

internal fun handleCardClick(
    scope: CoroutineScope,
    flippedState: MutableState<List<Boolean>>,
    matchedState: MutableState<List<Boolean>>,
    firstSelection: MutableState<Int?>,
    moves: MutableState<Int>,
    deckState: MutableState<List<String>>,
    score: MutableState<Int>,
    status: MutableState<String>,
    index: Int
) {
    val currentFlipped = flippedOf(flippedState)
    val currentMatched = matchedOf(matchedState)
    // Taps on a card that is already face up or matched are ignored, and an index outside the deck
    // throws.
    if (currentFlipped[index] || currentMatched[index]) return
    // While a mismatched pair is still face up, taps wait until it has turned back.
    if (currentFlipped.indices.count { currentFlipped[it] && !currentMatched[it] } >= 2) return
    val currentFirst = firstSelectionOf(firstSelection)
    if (currentFirst != null && currentFirst == index) return

    val newFlipped = currentFlipped.toMutableList()
    newFlipped[index] = true
    setFlipped(flippedState, newFlipped)

    // No stored selection means this is the first card of a pair; only the second tap counts as a
    // move.
    if (firstSelectionOf(firstSelection) == null) {
        setFirstSelection(firstSelection, index)
    } else {
        setMoves(moves, movesOf(moves) + 1)
        val firstIndex = firstSelectionOf(firstSelection)!!
        val match = deckOf(deckState)[firstIndex] == deckOf(deckState)[index]
        if (match) {
            val newMatched = matchedOf(matchedState).toMutableList()
            newMatched[firstIndex] = true
            newMatched[index] = true
            setMatched(matchedState, newMatched)
            // Each match adds 15, so a four-pair deck that is fully cleared scores 60.
            setScore(score, scoreOf(score) + 15)
            com.dravilin.app.utils.SoundEffects.playCoinSound()
            setFirstSelection(firstSelection, null)
            // The status changes only once every card is matched, which for an empty deck never
            // happens.
            if (newMatched.all { it }) {
                setStatus(status, "All pairs matched in ${movesOf(moves)} moves! Score: ${scoreOf(score)}")
            }
        } else {
            // firstSelection stays set until the delayed reset runs, and the two-unmatched-cards
            // guard above rejects taps in the meantime.
            com.dravilin.app.utils.SoundEffects.playGameTone(200.0, 0.2)
            // Show the mismatched pair briefly, then turn both cards back over
            scope.launch {
                delay(800)
                // The flipped list is read again after the delay rather than reusing newFlipped,
                // so any change made during the wait is kept.
                val backFlip = flippedOf(flippedState).toMutableList()
                backFlip[firstIndex] = false
                backFlip[index] = false
                setFlipped(flippedState, backFlip)
                setFirstSelection(firstSelection, null)
            }
        }
    }
}

/**
 * The score is passed to the callback using the value from scoreOf.
 */
private fun reportScore(onScore: (Int) -> Unit, score: MutableState<Int>) {
    onScore(scoreOf(score))
}
