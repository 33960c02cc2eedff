/*
 * Turns horizontal drags into a shared progress value from 0 to 1. Vertical movement is ignored.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

class ProgressDragHandler(
    private val barWidthPx: Float,
    private val progressDelegate: MutableState<Float>,
) : PointerInputEventHandler {
    private var progress by progressDelegate

    override suspend fun PointerInputScope.invoke() {
        detectDragGestures { change, dragAmount ->
            change.consume()
            // Pixels become a fraction of the bar: with barWidthPx 400, a 100 px drag to the right
            // adds 0.25, and coerceIn keeps the total within [0, 1]. barWidthPx must be positive
            // for this scaling to work.
            progress = (progress + (dragAmount.x / barWidthPx)).coerceIn(0f, 1f)
        }
    }
}
