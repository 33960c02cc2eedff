/*
 * Calls onWin when the shared filter position is within 50 of the origin on both axes, which is a
 * square window.
 */
package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.geometry.Offset
import kotlin.math.abs

class FilterCenterWinCheck(
    private val onWin: () -> Unit,
    private val filterPosDelegate: MutableState<Offset>
) {
    private val filterPos by filterPosDelegate

    operator fun invoke() {
        // Both bounds are strict: (49, -49) wins, but (50, 0) does not.
        if (abs(filterPos.x) < 50f && abs(filterPos.y) < 50f) onWin()
    }
}
