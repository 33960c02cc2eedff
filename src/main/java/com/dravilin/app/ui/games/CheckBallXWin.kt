/*
 * Calls onWin when the ball position exceeds 150; 150 itself doesn't win.
 */
package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState

internal suspend fun checkBallXWin(
    onWin: () -> Unit,
    ballX: MutableState<Float>,
) {
    if (ballXOf(ballX) > 150f) onWin()
}
