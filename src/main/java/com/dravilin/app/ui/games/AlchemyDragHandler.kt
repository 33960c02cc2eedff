/*
 * Moves one text entry of a shared snapshot list as the pointer drags it and reports to the
 * level's optional hooks. Each drag step replaces the entry, found by id, with a copy at the
 * shifted offset and then calls onDragUpdate; when the drag ends, onDragEnd is launched in the
 * given coroutine scope.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AlchemyDragHandler(
    private val level: AlchemyLevel,
    private val coroutineScope: CoroutineScope,
    private val items: androidx.compose.runtime.snapshots.SnapshotStateList<DraggableTextState>,
    private val item: DraggableTextState
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectDragGestures(
            onDragEnd = {
                level.onDragEnd?.let { onDragEnd ->
                    coroutineScope.launch {
                        // The hook gets the id rather than the captured item, so it can find the
                        // current entry in the list.
                        onDragEnd(items, item.id)
                    }
                }
            },
            onDrag = { change, dragAmount ->
                change.consume()
                val index = items.indexOfFirst { it.id == item.id }
                if (index != -1) {
                    // The constructor item may be outdated, so the current entry is read from the
                    // list.
                    val current = items[index]
                    // Example: offset (10, 20) with drag (5, -3) becomes (15, 17).
                    items[index] = current.copy(
                        offset = Offset(
                            current.offset.x + dragAmount.x,
                            current.offset.y + dragAmount.y
                        )
                    )
                    level.onDragUpdate?.invoke(items)
                }
            }
        )
    }
}
