/*
 * Calls onWin when the item offset's y exceeds 200; its x is ignored.
 */
package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal suspend fun checkItemOffsetWin(
    onWin: () -> Unit,
    itemOffset: MutableState<Offset>,
) {
    if (itemOffsetOf(itemOffset).y > 200f) onWin()
}
