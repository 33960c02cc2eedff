package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// One animation step: when inverted the ball rises until it passes -200 and then wins,
// otherwise it falls until it reaches 100.
internal class InvertedBallMotion(
    private val onWin: () -> Unit,
    private val inverted: MutableState<Boolean>,
    private val ballY: MutableState<Float>,
) {
    suspend operator fun invoke() {
        if (inverted.value) {
            // Starting from 100, it takes 60 steps to reach -200, and the following call wins.
            if (ballY.value > -200f) {
                delay(16); ballY.value -= 5f
            } else {
                onWin()
            }
        } else {
            // The non-inverted branch never wins; the ball stops at 100.
            if (ballY.value < 100f) {
                delay(16); ballY.value += 5f
            }
        }
    }
}
