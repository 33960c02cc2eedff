/*
 * Drag handler that marks the key as activated when a drag starts and adds each drag delta to the
 * shared key offset on both axes.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

class KeyDragHandler(private val keyActivated: MutableState<Boolean>, private val keyOffset: MutableState<Offset>) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Each change is consumed, so it is marked as already handled for other pointer handlers.
        detectDragGestures(onDragStart = { keyActivated.value = true }, onDrag = { change, dragAmount -> change.consume(); keyOffset.value += dragAmount })
    }
}
