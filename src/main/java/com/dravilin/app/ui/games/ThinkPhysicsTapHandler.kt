/*
 * Forwards each tap on one physics object to the level's optional onTap hook with the shared list
 * and the object's id; the list itself is not changed here.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

class ThinkPhysicsTapHandler(
    private val level: ThinkPhysicsLevel,
    private val items: androidx.compose.runtime.snapshots.SnapshotStateList<ThinkPhysicsObject>,
    private val item: ThinkPhysicsObject
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onTap = {
            level.onTap?.invoke(items, item.id)
        })
    }
}
