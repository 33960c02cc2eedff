/*
 * Erases segments while a scissors cursor is dragged. Each drag step is treated as a line from the
 * old position to the new one, any hits are added to the shared erased set, and then the cursor
 * moves.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

internal class ScissorsDragHandler(
    private val segmentCenters: List<Offset>,
    private val scissorsOffset: MutableState<Offset>,
    private val eraseRadius: Float,
    private val erasedSegments: MutableState<Set<Int>>,
) {
    suspend fun PointerInputScope.invoke() {
        detectDragGestures { change, dragAmount ->
            change.consume()
            val start = scissorsOffset.value
            val newPos = start + dragAmount
            val dir = newPos - start
            val dirLenSq = dir.x * dir.x + dir.y * dir.y
            // Segments whose center lies within eraseRadius of the swept drag line are erased.
            val hits = segmentCenters.indices.filter { i ->
                val c = segmentCenters[i]
                // Projects the center onto the step and clamps the result to 0..1 so the closest
                // point stays between start and newPos; a zero-length step uses start, which
                // avoids dividing by zero.
                val t = if (dirLenSq == 0f) 0f
                    else (((c - start).x * dir.x + (c - start).y * dir.y) / dirLenSq)
                        .coerceIn(0f, 1f)
                val closest = start + dir * t
                (c - closest).getDistance() <= eraseRadius
            }
            if (hits.isNotEmpty()) erasedSegments.value = erasedSegments.value + hits
            scissorsOffset.value = newPos
        }
    }
}
