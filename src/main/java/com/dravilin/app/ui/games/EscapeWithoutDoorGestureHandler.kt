/*
 * Installs one gesture detector chosen by the level's mechanic and writes results into the
 * caller's shared tap count, scale and offset states, calling onWin when a mechanic's goal is met;
 * unlisted mechanics get no detector.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.abs

internal class EscapeWithoutDoorGestureHandler(
    private val level: EscapeLevel,
    private val tapCount: MutableState<Int>,
    private val objectScale: MutableState<Float>,
    private val onWin: () -> Unit,
    private val objectOffset: MutableState<Offset>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        when (level.mechanic) {
            EscapeMechanic.ZOOM_CRACK -> {
                detectTapGestures {
                    // Caps at two taps, so scale goes 1.2 then 1.4 and later taps change nothing;
                    // this branch never calls onWin.
                    if (tapCount.value < 2) {
                        tapCount.value++
                        objectScale.value = 1f + tapCount.value * 0.2f
                    }
                }
            }
            EscapeMechanic.DRAG_OUTBOUNDS -> {
                detectDragGestures { change, dragAmount ->
                    change.consume()
                    // Drag deltas accumulate, so the 300-pixel limit is measured from wherever the
                    // offset state started.
                    objectOffset.value += dragAmount
                    // Dragging the object far enough out of the room wins the level
                    if (abs(objectOffset.value.x) > 300f || abs(objectOffset.value.y) > 300f) {
                        onWin()
                    }
                }
            }
            EscapeMechanic.RAPID_TAP_WALL -> {
                detectTapGestures {
                    tapCount.value++
                    objectScale.value = 1f + tapCount.value * 0.1f
                    // Each tap adds 0.1 scale, so the twentieth tap reaches scale 3.0 and wins; no
                    // guard stops later taps from calling onWin again.
                    if (tapCount.value >= 20) {
                        onWin()
                    }
                }
            }
            else -> {}
        }
    }
}
