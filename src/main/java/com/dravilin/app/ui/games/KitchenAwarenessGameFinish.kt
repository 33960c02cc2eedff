package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// Finishes the game after a final pause.

internal suspend fun kitchenAwarenessGameFinish(onFinished: (Int) -> Unit, score: MutableState<Int>) {
    delay(1200L)
        // The reported score is clamped to 30..100, so a raw 12 reports 30.
        onFinished(score.value.coerceIn(30, 100))
}
