/*
 * Calls onWin once the erased-index set holds as many entries as there are segment centers;
 * because it is a set, erasing an index again never raises the count.
 */
package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class ErasedSegmentsWinCheck(
    private val segmentCenters: List<Offset>,
    private val onWin: () -> Unit,
    private val erasedSegments: MutableState<Set<Int>>,
) {
    suspend operator fun invoke() {
        if (erasedSegments.value.size == segmentCenters.size) onWin()
    }
}
