/*
 * Builds a pointer-input handler that adds each drag delta to the shared paintbrush offset, the
 * value the paint win check measures.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler

// PaintDragGesture — drag gesture for paintbrush
fun paintDragGesture(paintOffset: MutableState<Offset>): PointerInputEventHandler =
    PointerInputEventHandler {
        detectDragGestures {
            change, dragAmount ->
            change.consume()
            // The brush keeps its position between drags.
            paintOffset.value += dragAmount
        }
    }
