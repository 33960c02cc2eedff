/*
 * Describes one drag level: its starting items, a check that decides a win from the item list, and
 * two optional hooks, one run during dragging and one suspend function run when a drag ends.
 */
package com.dravilin.app.ui.games

import androidx.compose.runtime.snapshots.SnapshotStateList

internal data class AlchemyLevel(
    val title: String,
    val hint: String,
    val initialItems: List<DraggableTextState>,
    val checkWinCondition: Function1<List<DraggableTextState>, Boolean>,
    val onDragUpdate: Function1<SnapshotStateList<DraggableTextState>, Unit>? = null,
    val onDragEnd: (suspend (SnapshotStateList<DraggableTextState>, String) -> Unit)? = null,
)
