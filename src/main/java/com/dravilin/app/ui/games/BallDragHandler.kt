/*
 * Moves a ball by adding each drag delta to a shared position state, and marks every pointer
 * change as consumed.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

internal class BallDragHandler(
    private val ballPos: MutableState<Offset>,
) {
    suspend fun PointerInputScope.invoke() {
        detectDragGestures { c, offset ->
            c.consume()
            ballPos.value += offset
        }
    }
}
