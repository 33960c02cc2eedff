/*
 * Calls onWin once the shared progress reaches 0.999 or more, after snapping it to exactly 1.
 */
package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

class ProgressFullWinCheck(
    private val onWin: () -> Unit,
    private val progressDelegate: MutableState<Float>
) {
    private var progress by progressDelegate

    operator fun invoke() {
        if (progress >= 0.999f) {
            // A drag that stops at 0.9995 still counts, and every reader of the state then sees
            // 1.0.
            progress = 1.0f
            onWin()
        }
    }
}
