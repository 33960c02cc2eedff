/*
 * Drags Shadow Guess shapes in raw pointer pixels. On drag start it hit-tests from the end of
 * activeShapes, so the last shape wins, then records that shape's id and moves it to the end of
 * the list. Each drag step offsets only that shape's currentPos by the pixel delta. End and cancel
 * clear the id, and later drag steps are consumed without moving anything.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Handles drag gestures for the Shadow Guess game.
 * Manages dragging shapes via pointer input.
 */
internal class ShadowGuessDragHandler(
    private val activeShapes: MutableState<List<ActiveShape>>,
    private val draggedShapeId: MutableState<Int?>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectDragGestures(
            onDragStart = { offset ->
                val grab = activeShapes.value.asReversed().find { shape ->
                    val dx = offset.x - shape.currentPos.x
                    // Positions are compared in pixels directly, unlike the tool handler, which
                    // converts to dp first.
                    val dy = offset.y - shape.currentPos.y
                    // The hit circle reaches 30 px beyond the shape's half-size.
                    val hitR = shape.size / 2f + 30f
                    // Squared distances are compared, so no square root is taken. For example,
                    // size 80 gives hitR 70, and dx 40, dy 50 gives 4100 < 4900, which is a hit.
                    dx * dx + dy * dy < hitR * hitR
                }
                if (grab != null) {
                    // The stored id is what onDrag matches against to pick the shape to move.
                    draggedShapeId.value = grab.id
                    // Putting the grabbed shape last makes it the first one tested on the next
                    // grab, e.g. [A, B, C] becomes [B, C, A] when A is grabbed.
                    activeShapes.value = activeShapes.value.filterNot { it.id == grab.id } + grab
                }
            },
            onDragEnd = { draggedShapeId.value = null },
            onDragCancel = { draggedShapeId.value = null },
            onDrag = { change, dragAmount ->
                change.consume()
                val id = draggedShapeId.value ?: return@detectDragGestures
                activeShapes.value = activeShapes.value.map { shape ->
                    if (shape.id == id) shape.copy(currentPos = Offset(shape.currentPos.x + dragAmount.x, shape.currentPos.y + dragAmount.y))
                    else shape
                }
            }
        )
    }
}
