/*
 * Builds a pointer-input handler that moves the check button by adding each drag delta to the
 * shared offset state.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler

// CheckDragGesture — drag gesture for check button
fun checkDragGesture(checkButtonState: MutableState<Offset>): PointerInputEventHandler =
    PointerInputEventHandler {
        detectDragGestures {
            change, dragAmount ->
            change.consume()
            // Deltas accumulate, so (0,0) then (5,-3) gives (5,-3).
            checkButtonState.value += dragAmount
        }
    }
