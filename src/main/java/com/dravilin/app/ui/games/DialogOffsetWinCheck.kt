/*
 * Calls onWin when the shared offset's y is above 300. A y of exactly 300 does nothing.
 */
package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

class DialogOffsetWinCheck(
    private val onWin: () -> Unit,
    private val dialogOffsetDelegate: MutableState<Offset>
) {
    operator fun invoke() {
        if (dialogOffsetDelegate.value.y > 300f) onWin()
    }
}
