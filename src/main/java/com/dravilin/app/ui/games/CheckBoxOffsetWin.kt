/*
 * Calls onWin when the box offset's y exceeds 400 or its x leaves the range -300 to 300.
 */
package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal suspend fun checkBoxOffsetWin(
    onWin: () -> Unit,
    boxOffset: MutableState<Offset>,
) {
    if (boxOffsetOf(boxOffset).y > 400f || boxOffsetOf(boxOffset).x > 300f || boxOffsetOf(boxOffset).x < -300f) onWin()
}
