/*
 * Moves a digit by dragging: each drag delta is added to the digit offset kept in the passed
 * state, so the position survives across gestures.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

private class ConstraintBreakerDigitDrag(private val digitOffsetDelegate: MutableState<Offset>) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectDragGestures { change, dragAmount ->
            change.consume()
            // The current offset is read before the delta is added, so a delta of (4, 0) from (20,
            // 8) stores (24, 8).
            constraintBreakerSetDigitOffset(
                digitOffsetDelegate,
                constraintBreakerGetDigitOffset(digitOffsetDelegate) + dragAmount
            )
        }
    }
}
