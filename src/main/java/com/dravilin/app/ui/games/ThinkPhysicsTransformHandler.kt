/*
 * Passes the rotation change of each multi-touch transform step, in degrees, to the level's
 * optional onTransform hook with the shared list; pan, zoom and centroid are ignored.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

class ThinkPhysicsTransformHandler(
    private val level: ThinkPhysicsLevel,
    private val items: androidx.compose.runtime.snapshots.SnapshotStateList<ThinkPhysicsObject>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTransformGestures { _, _, _, rotationChange ->
            level.onTransform?.invoke(items, rotationChange)
        }
    }
}
