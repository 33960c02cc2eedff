/*
 * Describes a level by its title, question, starting objects and a win predicate over an object
 * list; the optional hooks get the live SnapshotStateList so a level can change its objects.
 */
package com.dravilin.app.ui.games

import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Hooks default to null and allowDrag to false; tap, press and release also pass a String,
 * transform passes a Float, and onTick may suspend.
 */
data class ThinkPhysicsLevel(
    val title: String,
    val question: String,
    val initialItems: List<ThinkPhysicsObject>,
    val checkWinCondition: (List<ThinkPhysicsObject>) -> Boolean,
    val onDragUpdate: ((SnapshotStateList<ThinkPhysicsObject>) -> Unit)? = null,
    val onTap: ((SnapshotStateList<ThinkPhysicsObject>, String) -> Unit)? = null,
    val onTick: (suspend (SnapshotStateList<ThinkPhysicsObject>) -> Unit)? = null,
    val onPress: ((SnapshotStateList<ThinkPhysicsObject>, String) -> Unit)? = null,
    val onRelease: ((SnapshotStateList<ThinkPhysicsObject>, String) -> Unit)? = null,
    val onTransform: ((SnapshotStateList<ThinkPhysicsObject>, Float) -> Unit)? = null,
    // WrongAnswerTapHandler marks a pressed object as dragging only on levels that allow it.
    val allowDrag: Boolean = false
)
