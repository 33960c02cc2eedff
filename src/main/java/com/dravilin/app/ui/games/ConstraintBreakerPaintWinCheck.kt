package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

// PaintWinCheck — conditional win when paintbrush near center; reveals the text
fun paintWinCheck(onWin: () -> Unit, paintOffset: MutableState<Offset>, textColor: MutableState<Float>) {
    // The target is a ±50 square around the origin.
    if (kotlin.math.abs(paintOffset.value.x) < 50f && kotlin.math.abs(paintOffset.value.y) < 50f) {
        // Text is revealed before onWin runs, so the callback sees the updated value.
        textColor.value = 1f
        onWin()
    }
}
