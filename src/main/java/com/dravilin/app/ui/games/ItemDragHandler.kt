/*
 * Moves a shared item offset by the full two-dimensional drag delta.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class ItemDragHandler(
    private val itemOffset: MutableState<Offset>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectDragGestures { change, offset ->
            change.consume()
            // Offsets add per component, so (10, 5) dragged by (3, -2) becomes (13, 3).
            setItemOffset(itemOffset, itemOffsetOf(itemOffset) + offset)
        }
    }
}
