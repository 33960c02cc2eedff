package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

// WinCheck — conditional win when the check button is dragged into the target area
fun winCheck(onWin: () -> Unit, checkButtonState: MutableState<Offset>) {
    // Wins when y is above -50 and x within ±50, e.g. (0, 0) wins.
    if (checkButtonState.value.y > -50f && kotlin.math.abs(checkButtonState.value.x) < 50f) {
        onWin()
    }
}
