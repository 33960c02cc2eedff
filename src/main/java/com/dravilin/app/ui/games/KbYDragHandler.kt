/*
 * Turns vertical drag motion into changes of a shared kbY value.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class KbYDragHandler(
    private val kbY: MutableState<Float>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectDragGestures { change, offset ->
            change.consume()
            // Adds the y delta but clamps at zero, so 10 dragged by -25 becomes 0, not -15.
            setKbY(kbY, (kbYOf(kbY) + offset.y).coerceAtLeast(0f))
        }
    }
}
