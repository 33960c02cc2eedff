package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState

suspend fun w1WinCheck(onWin: () -> Unit, w1: MutableState<Float>) {
    // Strictly above 5, which with W1DragHandler's scaling is over 500 px.
    if (w1.value > 5f) onWin()
}
