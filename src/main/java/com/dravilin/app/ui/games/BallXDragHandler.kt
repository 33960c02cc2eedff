/*
 * Turns horizontal drag motion into changes of a shared ball position.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class BallXDragHandler(
    private val ballX: MutableState<Float>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectDragGestures { change, offset ->
            change.consume()
            // Adds only the x part of each drag delta, with no bounds, so a 30-pixel rightward
            // drag from 100 yields 130.
            setBallX(ballX, ballXOf(ballX) + offset.x)
        }
    }
}
