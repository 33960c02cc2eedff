/*
 * Reports press and release of one physics object to the level's optional onPress and onRelease
 * hooks.
 */
package com.dravilin.app.ui.games

class ThinkPhysicsPressHandler(
    private val level: ThinkPhysicsLevel,
    private val items: androidx.compose.runtime.snapshots.SnapshotStateList<ThinkPhysicsObject>,
    private val item: ThinkPhysicsObject
) {
    suspend fun androidx.compose.foundation.gestures.PressGestureScope.press(pressPosition: androidx.compose.ui.geometry.Offset) {
        level.onPress?.invoke(items, item.id)
        try {
            // awaitRelease throws when the press is cancelled, so finally still calls onRelease.
            awaitRelease()
        } finally {
            level.onRelease?.invoke(items, item.id)
        }
    }
}
