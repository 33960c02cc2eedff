/*
 * Drags a filter by adding each gesture delta to a shared position state, the same kind of state
 * that FilterCenterWinCheck reads.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

class FilterDragHandler(
    private val filterPosDelegate: MutableState<Offset>,
) : PointerInputEventHandler {
    /**
     * Reads and writes go straight through filterPosDelegate, so every reader of that state sees
     * each change.
     */
    private var filterPos by filterPosDelegate

    override suspend fun PointerInputScope.invoke() {
        detectDragGestures { change, dragAmount ->
            change.consume()
            // There is no clamping, so the position can drift any distance.
            filterPos += dragAmount
        }
    }
}
