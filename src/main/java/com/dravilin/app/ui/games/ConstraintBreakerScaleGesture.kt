/*
 * Builds a handler that multiplies the shared scale by each pinch zoom factor.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler

// ScaleGesture — scale transform gesture
fun scaleGesture(scale: MutableState<Float>): PointerInputEventHandler =
    PointerInputEventHandler {
        // The result is clamped, so 1.5 times zoom 2 gives 3, which is kept at 2.
        detectTransformGestures { _, _, zoom, _ ->
            scale.value = (scale.value * zoom).coerceIn(0.1f, 2f)
        }
    }
