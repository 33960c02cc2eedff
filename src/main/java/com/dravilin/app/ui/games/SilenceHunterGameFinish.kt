package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// Finishes the game after a final pause.

internal suspend fun silenceHunterGameFinish(onFinished: (Int) -> Unit, score: MutableState<Int>) {
    delay(1200L)
        // The score is clamped to 30..100 first: a raw 140 reports 100.
        onFinished(score.value.coerceIn(30, 100))
}
