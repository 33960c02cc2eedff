/*
 * Drags one physics object of a shared snapshot list, turning screen movement into content units
 * with the current zoom. Each step replaces the object, found by id, with a copy at the new offset
 * and then passes the whole list to the level's optional onDragUpdate.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

class ThinkPhysicsDragHandler(
    private val items: androidx.compose.runtime.snapshots.SnapshotStateList<ThinkPhysicsObject>,
    private val currentScale: androidx.compose.runtime.State<Float>,
    private val level: ThinkPhysicsLevel,
    private val item: ThinkPhysicsObject
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectDragGestures { change, dragAmount ->
            change.consume()
            val index = items.indexOfFirst { it.id == item.id }
            if (index != -1) {
                val current = items[index]
                // Screen drag divided by the zoom gives the move in content units
                val scaledDrag = androidx.compose.ui.geometry.Offset(
                    x = dragAmount.x / currentScale.value,
                    y = dragAmount.y / currentScale.value
                )
                // Example: drag (30, -10) at scale 2 moves offset (100, 100) to (115, 95).
                items[index] = current.copy(offset = current.offset + scaledDrag)
                level.onDragUpdate?.invoke(items)
            }
        }
    }
}
