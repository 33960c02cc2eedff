/*
 * Moves a position state by adding each drag delta to it and consumes every pointer change; a drag
 * of (3, -2) from (10, 10) gives (13, 8).
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

internal class TruePosDragHandler(
    private val truePos: MutableState<Offset>,
) {
    suspend fun PointerInputScope.invoke() {
        detectDragGestures { c, offset ->
            c.consume()
            truePos.value = truePos.value + offset
        }
    }
}
