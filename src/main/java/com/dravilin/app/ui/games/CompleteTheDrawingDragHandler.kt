/*
 * Builds freehand strokes from drag gestures in three steps: drag start opens a new point list in
 * currentPath, each drag event appends the pointer position, and drag end commits that list with
 * the current color as a LinePath in the lines state. It then clears the in-progress path, so
 * every drag begins from an empty list.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class CompleteTheDrawingDragHandler(
    private val currentPath: MutableState<List<Offset>>,
    private val lines: MutableState<List<LinePath>>,
    private val currentColor: MutableState<Color>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectDragGestures(
            onDragStart = {
                setCurrentPath(currentPath, listOf(it))
            },
            onDrag = { change, dragAmount ->
                setCurrentPath(currentPath, getCurrentPath(currentPath) + change.position)
            },
            onDragEnd = {
                if (getCurrentPath(currentPath).size > 1) {
                    // A stroke is stored only if it holds at least two points; a path holding only
                    // its start point is dropped, and the path is cleared in either case.
                    setLines(
                        lines,
                        getLines(lines) + LinePath(getCurrentPath(currentPath), getCurrentColor(currentColor))
                    )
                }
                setCurrentPath(currentPath, emptyList())
            }
        )
    }
}
