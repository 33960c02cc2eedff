/*
 * Turns horizontal drags into changes of a float state owned by the caller, which
 * layoutWeightWinCheck compares with its threshold.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Vertical movement is ignored, and nothing bounds the value in either direction.
 */
class LayoutWeightDragHandler(private val weight: MutableState<Float>) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Scales horizontal drag by 1/100, so 250 px right adds 2.5. Leftward drags subtract.
        detectDragGestures { change, offset -> change.consume(); weight.value += (offset.x / 100f) }
    }
}
