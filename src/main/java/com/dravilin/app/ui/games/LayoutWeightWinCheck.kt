package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState

suspend fun layoutWeightWinCheck(onWin: () -> Unit, weight: MutableState<Float>) {
    // Strictly above 5, which with LayoutWeightDragHandler's scaling is over 500 px.
    if (weight.value > 5f) onWin()
}
