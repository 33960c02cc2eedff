/*
 * Calls onWin on each invocation while the ball's y exceeds 150; y 151 wins, y 150 does not.
 */
package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class BallHeightCheck(
    private val onWin: () -> Unit,
    private val ballPos: MutableState<Offset>,
) {
    suspend operator fun invoke() {
        if (ballPos.value.y > 150) onWin()
    }
}
