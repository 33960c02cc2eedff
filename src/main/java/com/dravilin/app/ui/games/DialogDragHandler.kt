/*
 * Moves a dialog by dragging: each gesture delta is added to a shared offset state, the same kind
 * of state that DialogOffsetWinCheck tests.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

class DialogDragHandler(
    private val dialogOffsetDelegate: MutableState<Offset>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectDragGestures { change, dragAmount ->
            change.consume()
            // The offset has no bounds. The change is consumed first so that parent gesture
            // handlers do not also act on it.
            dialogOffsetDelegate.value += dragAmount
        }
    }
}
