/*
 * Watches raw pointer events for a hidden-shape level without consuming them: in dark-room mode it
 * tracks the first pressed finger as the light position, and on full release it clears the dragged
 * shape and the light.
 */
package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class HiddenShapeHuntTouchHandler(
    private val currentLevel: HiddenShapeHuntLevel,
    private val draggingShapeId: MutableState<Int>,
    private val darkRoomTouch: MutableState<Offset?>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitPointerEventScope {
            while (true) {
                // The Initial pass sees each event before child handlers do, and nothing is
                // consumed, so child pointer handlers still receive it.
                val event = awaitPointerEvent(PointerEventPass.Initial)
                if (event.changes.any { it.pressed }) {
                    if (currentLevel.isDarkRoomMode) {
                        val touch = event.changes.firstOrNull { it.pressed }?.position
                        darkRoomTouch.value = touch
                    }
                } else {
                    // All pointers released: drop the dragged shape and hide the light
                    draggingShapeId.value = -999
                    if (currentLevel.isDarkRoomMode) darkRoomTouch.value = null
                }
            }
        }
    }
}
