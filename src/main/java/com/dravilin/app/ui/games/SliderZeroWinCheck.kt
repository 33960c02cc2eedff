/*
 * Calls onWin when a shared position lies inside a square window around a fixed point and a shared
 * slider value equals 10.
 */
package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import kotlin.math.abs

class SliderZeroWinCheck(
    private val density: Density,
    private val onWin: () -> Unit,
    private val zeroPosDelegate: MutableState<Offset>,
    private val sliderValDelegate: MutableState<Float>
) {
    private val zeroPos by zeroPosDelegate
    private val sliderVal by sliderValDelegate

    operator fun invoke() {
        // The dp values are converted with the current density on each call. At density 2, the
        // target is (270, 30) px and the window reaches 80 px to each side.
        val targetX = with(density) { 135.dp.toPx() }
        val targetY = with(density) { 15.dp.toPx() }
        val targetRadius = with(density) { 40.dp.toPx() }
        // Win once the zero sits near the target spot and the slider reads 10.
        if (abs(zeroPos.x - targetX) < targetRadius && abs(zeroPos.y - targetY) < targetRadius && sliderVal == 10f) onWin()
    }
}
