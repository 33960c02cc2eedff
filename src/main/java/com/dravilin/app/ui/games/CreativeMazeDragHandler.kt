/*
 * Lets the player drag placed tools around the Creative Maze board. On drag start the pointer
 * position is converted to dp and hit-tested against the tools, and the nearest-drawn tool within
 * 30 units is chosen. Its id goes into draggedToolId, and that tool is moved to the end of
 * placedTools. Each later drag step shifts only that tool by the dp-converted delta. Drag end or
 * cancel clears the id. The gesture detector is not started if a simulation is running when the
 * handler begins.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.hypot

/**
 * Handles tool dragging in the Creative Maze game.
 * Manages tool selection and movement during drag operations.
 */
internal class CreativeMazeDragHandler(
    private val isSimulating: MutableState<Boolean>,
    private val density: androidx.compose.ui.unit.Density,
    private val placedTools: MutableState<List<PhysicsTool>>,
    private val draggedToolId: MutableState<Int?>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // The simulation flag is read only once, when the handler starts, so a change to it during
        // a running drag does not stop that drag.
        if (isSimulating.value) return
        // If onDragStart finds no tool, draggedToolId stays null and every drag step returns
        // early, so the gesture moves nothing.
        detectDragGestures(
            onDragStart = { offset ->
                // Tool positions are in dp, so pointer pixels are converted first
                val dpX = offset.x / density; val dpY = offset.y / density
                val grab = placedTools.value.asReversed().find { hypot((dpX - it.pos.x), (dpY - it.pos.y)) < 30f }
                if (grab != null) {
                    // onDrag uses this id to pick which tool to move.
                    draggedToolId.value = grab.id
                    // The search runs over the reversed list, so the last tool is hit first;
                    // moving the grabbed tool to the end keeps it on top for the next grab, e.g.
                    // grabbing A in [A, B, C] gives [B, C, A].
                    placedTools.value = placedTools.value.filterNot { it.id == grab.id } + grab
                }
            },
            onDragEnd = { draggedToolId.value = null },
            onDragCancel = { draggedToolId.value = null },
            onDrag = { change, dragAmount ->
                change.consume()
                val targetId = draggedToolId.value ?: return@detectDragGestures
                val dx = dragAmount.x / density; val dy = dragAmount.y / density
                placedTools.value = placedTools.value.map { if (it.id == targetId) it.copy(pos = Offset(it.pos.x + dx, it.pos.y + dy)) else it }
            }
        )
    }
}
