package com.dravilin.app.ui.games

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Handles line drawing via drag in the Doodle Transformation game.
 * Captures drag path and stores it as a line on drag end.
 */
internal class DoodleDragHandler(
    private val currentPath: MutableState<List<Offset>>,
    private val lines: MutableState<List<LinePath>>
) : PointerInputEventHandler {
    /**
     * Points stay in raw pixels, with no density conversion.
     */
    override suspend fun PointerInputScope.invoke() {
        // A stroke needs at least one drag point after the start to be kept. A cancelled drag is
        // never committed, and the next drag start overwrites it.
        detectDragGestures(
            onDragStart = { offset -> currentPath.value = listOf(offset) },
            onDragEnd = {
                if (currentPath.value.size > 1) lines.value = lines.value + LinePath(currentPath.value, Color(0xFF38BDF8))
                currentPath.value = emptyList()
            },
            onDrag = { change, _ -> currentPath.value = currentPath.value + change.position }
        )
    }
}
