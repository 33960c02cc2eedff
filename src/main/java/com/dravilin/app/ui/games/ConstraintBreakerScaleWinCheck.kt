package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState

// WinCheckScale — conditional win when scale < 0.2
fun winCheckScale(onWin: () -> Unit, scale: MutableState<Float>) {
    // Gestures clamp scale to at least 0.1, so wins fall in 0.1 up to 0.2.
    if (scale.value < 0.2f) {
        onWin()
    }
}
