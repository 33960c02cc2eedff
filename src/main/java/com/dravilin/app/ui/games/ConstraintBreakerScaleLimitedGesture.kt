/*
 * Builds a pinch handler that rescales, clamped to 0.1 to 2, only while the scale is at most 0.5.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler

// LimitedScaleGesture — conditional scale gesture (only when scale <= 0.5)
fun limitedScaleGesture(scale: MutableState<Float>): PointerInputEventHandler =
    PointerInputEventHandler {
        detectTransformGestures { _, _, zoom, _ ->
            if (scale.value <= 0.5f) {
                // One zoom can overshoot: 0.4 times 1.5 gives 0.6, and after that pinches are
                // ignored.
                scale.value = (scale.value * zoom).coerceIn(0.1f, 2f)
            }
        }
    }
