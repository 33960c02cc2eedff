/*
 * Drags one physics object of a shared snapshot list in content units. Each step looks up the
 * object by id, replaces it with a copy at the moved offset and gives the whole list to the
 * level's optional onDragUpdate.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

class WrongAnswerPhysicsDragHandler(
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
                // The entry is read from the list because the captured item may be outdated.
                val current = items[index]
                // Screen drag divided by the zoom gives the move in content units
                val scaledDrag = androidx.compose.ui.geometry.Offset(
                    x = dragAmount.x / currentScale.value,
                    y = dragAmount.y / currentScale.value
                )
                // Scale is read on every step, so a zoom change mid-drag applies at once; drag
                // (12, 6) at scale 3 adds (4, 2).
                items[index] = current.copy(offset = current.offset + scaledDrag)
                level.onDragUpdate?.invoke(items)
            }
        }
    }
}
