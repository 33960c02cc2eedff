/*
 * Shifts the shared zeroPos offset by each drag delta on both axes, marking every change consumed
 * as it is applied.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

class ZeroPosDragHandler(private val zeroPos: MutableState<Offset>) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectDragGestures { c, offset -> c.consume(); zeroPos.value += offset }
    }
}
