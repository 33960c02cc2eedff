/*
 * Fades a shared alpha by 0.05 per drag event and calls onWin once it reaches 0.1 or below.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class EscapeWithoutDoorEraseHandler(val onWin: () -> Unit, val eraseAlpha: MutableState<Float>) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectDragGestures { _, _ ->
            eraseAlpha.value -= 0.05f
            // Nothing clamps alpha or stops repeats, so onWin runs again on each later drag event.
            if (eraseAlpha.value <= 0.1f) {
                onWin()
            }
        }
    }
}
