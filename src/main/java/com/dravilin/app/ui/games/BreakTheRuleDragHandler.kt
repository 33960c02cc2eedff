package com.dravilin.app.ui.games

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.input.pointer.PointerInputEventHandler

// UpdateItem — drag gesture handler that moves the rule item by the drag amount
internal fun updateItem(item: DraggableRuleState, items: SnapshotStateList<DraggableRuleState>, index: Int): PointerInputEventHandler =
    PointerInputEventHandler {
        // Consuming each change keeps parent gesture handlers from also acting on this drag.
        detectDragGestures { change, dragAmount ->
            change.consume()
            // Replacing the list element lets Compose observe the change and recompose. The element
            // is read anew: the captured item keeps the offset it had when the drag began.
            items[index] = items[index].copy(offset = items[index].offset + dragAmount)
        }
    }
