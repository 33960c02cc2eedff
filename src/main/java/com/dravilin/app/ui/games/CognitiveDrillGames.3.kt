/*
 * Runs a Simon-style color memory game over Compose MutableState cells passed in by the caller.
 * startGame resets the score and phase, then calls startNextRound, which appends one random pad
 * and launches playSequence to flash the pads in turn. While playback runs, isPlayingSequence
 * blocks taps. After it ends, playerStep is zeroed and handlePadClick checks each tap against the
 * pad at that step, ending the game on a mismatch or scheduling the next round after the last
 * correct tap. The same cell instances must be passed to every call, since they hold all shared
 * game state.
 */
package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState
import com.dravilin.app.utils.SoundEffects
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// This file holds one part of the Simon-colors game helpers. It covers reading and
// writing the game's state cells, playing back the color sequence, starting a new
// round, and handling taps on a color pad. The members below are declared in other
// parts of the file and are used here:
// private fun setSequence(state: MutableState<List<Int>>, list: List<Int>)
// private fun setActivePad(state: MutableState<Int?>, value: Int?)
// private fun setPhase(state: MutableState<String>, phase: String)
// private fun setStatusText(state: MutableState<String>, text: String)

private fun getSequence(state: MutableState<List<Int>>): List<Int> = state.value

private fun getActivePad(state: MutableState<Int?>): Int? = state.value

private fun getIsPlayingSequence(state: MutableState<Boolean>): Boolean = state.value

private fun getPlayerStep(state: MutableState<Int>): Int = state.value

private fun getScore(state: MutableState<Int>): Int = state.value

private fun getLevel(state: MutableState<Int>): Int = state.value

private fun getPhase(state: MutableState<String>): String = state.value

private fun getStatusText(state: MutableState<String>): String = state.value

private fun setPlayerStep(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun setIsPlayingSequence(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Waits 600 ms first, then lights each pad for 400 ms and clears it for 200 ms, so three pads take
 * 600 + 3×600 = 2400 ms. The flag is set before the first delay so taps during playback are
 * ignored. playerStep is reset only at the end, so the player starts from the first pad.
 */
private fun playSequence(
    scope: CoroutineScope,
    isPlayingSequence: MutableState<Boolean>,
    statusText: MutableState<String>,
    activePad: MutableState<Int?>,
    playerStep: MutableState<Int>,
    seq: List<Int>
) {
    scope.launch {
        setIsPlayingSequence(isPlayingSequence, true)
        setStatusText(statusText, "Watch the sequence carefully!")
        delay(600)
        
        for (padId in seq) {
            setActivePad(activePad, padId)
            // The first argument rises with the pad id: pad 0 gives 300.0, pad 3 gives 660.0.
            SoundEffects.playGameTone(300.0 + padId * 120.0, 0.25)
            delay(400)
            setActivePad(activePad, null)
            delay(200)
        }
        
        setIsPlayingSequence(isPlayingSequence, false)
        setPlayerStep(playerStep, 0)
        setStatusText(statusText, "Your turn! Repeat the pattern.")
    }
}

/**
 * Builds a new list rather than changing currentSeq, and the level tracks its length: from [2, 0]
 * one more pad gives three pads and level 3.
 */
private fun startNextRound(
    sequence: MutableState<List<Int>>,
    level: MutableState<Int>,
    scope: CoroutineScope,
    isPlayingSequence: MutableState<Boolean>,
    statusText: MutableState<String>,
    activePad: MutableState<Int?>,
    playerStep: MutableState<Int>,
    currentSeq: List<Int>
) {
    // Pads are numbered 0 to 3.
    val nextPad = Random.nextInt(4)
    val newSeq = currentSeq + nextPad
    setSequence(sequence, newSeq)
    setLevel(level, newSeq.size)
    playSequence(scope, isPlayingSequence, statusText, activePad, playerStep, newSeq)
}

private fun startGame(
    score: MutableState<Int>,
    phase: MutableState<String>,
    sequence: MutableState<List<Int>>,
    level: MutableState<Int>,
    scope: CoroutineScope,
    isPlayingSequence: MutableState<Boolean>,
    statusText: MutableState<String>,
    activePad: MutableState<Int?>,
    playerStep: MutableState<Int>
) {
    setScore(score, 0)
    setPhase(phase, "PLAYING")
    // Starting from an empty list makes the first round a single pad at level 1.
    startNextRound(sequence, level, scope, isPlayingSequence, statusText, activePad, playerStep, emptyList())
}

private fun handlePadClick(
    scope: CoroutineScope,
    isPlayingSequence: MutableState<Boolean>,
    phase: MutableState<String>,
    activePad: MutableState<Int?>,
    sequence: MutableState<List<Int>>,
    playerStep: MutableState<Int>,
    score: MutableState<Int>,
    level: MutableState<Int>,
    statusText: MutableState<String>,
    padId: Int
) {
    // Taps are dropped while the sequence plays or once phase is no longer PLAYING, such as after
    // game over.
    if (getIsPlayingSequence(isPlayingSequence) || getPhase(phase) != "PLAYING") return
    // The round is already complete and the next one is about to start
    if (getSequence(sequence).isNotEmpty() && getPlayerStep(playerStep) >= getSequence(sequence).size) return
    
    // Instant click-down visual + tone feedback
    setActivePad(activePad, padId)
    // Same pad-to-tone mapping as playback, with a shorter second argument.
    SoundEffects.playGameTone(300.0 + padId * 120.0, 0.15)
    // Clearing the highlight in a separate coroutine keeps the check below from waiting 150 ms.
    scope.launch {
        delay(150)
        setActivePad(activePad, null)
    }
    
    // An empty sequence counts as a wrong tap. Otherwise the tap must match the current step, so
    // step 1 of [2, 0, 3] expects pad 0.
    if (getSequence(sequence).isEmpty() || padId != getSequence(sequence)[getPlayerStep(playerStep)]) {
        // Wrong tap! Game Over.
        setPhase(phase, "GAMEOVER")
        // The level shown is the failed round's level, and the score covers completed rounds only.
        setStatusText(statusText, "Wrong color! Game Over. Level Reached: ${getLevel(level)} — Score: ${getScore(score)}")
    } else {
        // Correct tap! Continue sequence.
        setPlayerStep(playerStep, getPlayerStep(playerStep) + 1)
        // playerStep now equals the sequence size, so the guard above rejects further taps until
        // playSequence resets it.
        if (getPlayerStep(playerStep) >= getSequence(sequence).size) {
            // Reached the end of the sequence! Advancing level in 0.8s.
            setScore(score, getScore(score) + 10)
            SoundEffects.playCoinSound()
            setStatusText(statusText, "Great! Moving to Level ${getLevel(level) + 1}...")
            
            scope.launch {
                delay(800)
                // The sequence is read after the delay, so the next round extends whatever list
                // the cell holds then.
                startNextRound(sequence, level, scope, isPlayingSequence, statusText, activePad, playerStep, getSequence(sequence))
            }
        }
    }
}

private fun setScore(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun setLevel(state: MutableState<Int>, value: Int) {
    state.value = value
}

/**
 * Forwards to handlePadClick with the pad moved to the last argument.
 */
private fun simonPadTapA(
    pad: Int,
    scope: CoroutineScope,
    isPlayingSequence: MutableState<Boolean>,
    phase: MutableState<String>,
    activePad: MutableState<Int?>,
    sequence: MutableState<List<Int>>,
    playerStep: MutableState<Int>,
    score: MutableState<Int>,
    level: MutableState<Int>,
    statusText: MutableState<String>
) = handlePadClick(scope, isPlayingSequence, phase, activePad, sequence, playerStep, score, level, statusText, pad)

/**
 * Identical forwarding to simonPadTapA.
 */
private fun simonPadTapB(
    pad: Int,
    scope: CoroutineScope,
    isPlayingSequence: MutableState<Boolean>,
    phase: MutableState<String>,
    activePad: MutableState<Int?>,
    sequence: MutableState<List<Int>>,
    playerStep: MutableState<Int>,
    score: MutableState<Int>,
    level: MutableState<Int>,
    statusText: MutableState<String>
) = handlePadClick(scope, isPlayingSequence, phase, activePad, sequence, playerStep, score, level, statusText, pad)

/**
 * Passes the score value rather than the cell, so the callback gets the value current at call
 * time.
 */
private fun invokeWithScore(callback: (Int) -> Unit, score: MutableState<Int>) {
    callback(getScore(score))
}
