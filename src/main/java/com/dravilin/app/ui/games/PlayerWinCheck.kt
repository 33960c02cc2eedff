/*
 * Calls onWin once playerY has dropped below -150.
 */
package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState

suspend fun playerWinCheck(onWin: () -> Unit, playerY: MutableState<Float>) {
    if (playerY.value < -150f) onWin()
}
