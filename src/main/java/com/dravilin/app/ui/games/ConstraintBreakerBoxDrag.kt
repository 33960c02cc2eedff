/*
 * Turns drag gestures into movement of a box: each drag delta is added to the box offset held in
 * the passed state, so the position builds up across gestures.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class ConstraintBreakerBoxDrag(
    private val boxOffsetDelegate: MutableState<Offset>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectDragGestures { c, offset ->
            c.consume()
            // The current offset is read before the delta is added, so a drag of (5, -3) from (10,
            // 10) stores (15, 7).
            constraintBreakerSetBoxOffset(boxOffsetDelegate, constraintBreakerGetBoxOffset(boxOffsetDelegate) + offset)
        }
    }
}
