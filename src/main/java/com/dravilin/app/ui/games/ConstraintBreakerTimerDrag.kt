/*
 * Slides the timer sideways by adding the x delta of each drag to the timer offset held in the
 * passed state, so dragging left pushes it negative.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class ConstraintBreakerTimerDrag(private val timerOffsetDelegate: MutableState<Float>) : PointerInputEventHandler {
    /**
     * For example, a drag of (-40, 25) lowers the offset by 40, and the vertical 25 is dropped.
     */
    override suspend fun PointerInputScope.invoke() {
        // Only the horizontal part of the drag moves the timer
        detectDragGestures { c, offset -> c.consume(); constraintBreakerSetTimerOffset(timerOffsetDelegate, constraintBreakerGetTimerOffset(timerOffsetDelegate) + offset.x) }
    }
}
