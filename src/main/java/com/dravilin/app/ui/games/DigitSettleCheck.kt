/*
 * Snaps the digit onto its target once it lies within the tolerance distance, then reports a win.
 */
package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

private fun digitSettleCheck(
    targetOffset: Offset,
    targetTolerance: Float,
    onWin: () -> Unit,
    digitOffsetDelegate: MutableState<Offset>
) {
    val distance = (constraintBreakerGetDigitOffset(digitOffsetDelegate) - targetOffset).getDistance()
    // The distance is Euclidean and the test is inclusive, so an offset of (3, 4) from the target
    // with a tolerance of 5 still snaps.
    if (distance <= targetTolerance) {
        constraintBreakerSetDigitOffset(digitOffsetDelegate, targetOffset)
        onWin()
    }
}
