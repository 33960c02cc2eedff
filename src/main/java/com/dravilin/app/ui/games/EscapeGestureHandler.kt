/*
 * Chooses one gesture detector from the level's mechanic and routes the result to either the win
 * callback or the wrong-move callback. Rotation and scale build up in the passed state. The zoom
 * branch reads the tap count but never changes it. A mechanic with no branch here installs no
 * detector.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.abs

internal class EscapeGestureHandler(
    private val level: EscapeLevel,
    private val onWin: () -> Unit,
    private val objectRotationDelegate: MutableState<Float>,
    private val tapCountDelegate: MutableState<Int>,
    private val objectScaleDelegate: MutableState<Float>,
    private val onWrongMove: () -> Unit
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        if (level.mechanic == EscapeMechanic.ROTATE_ROOM) {
            detectTransformGestures { _, _, _, rotationChange ->
                escapeSetObjectRotation(objectRotationDelegate, escapeGetObjectRotation(objectRotationDelegate) + rotationChange)
                // The absolute value means turning past 150 degrees in either direction wins, and
                // onWin runs again on each later rotation event that is still past the limit.
                if (abs(escapeGetObjectRotation(objectRotationDelegate)) > 150f) onWin()
            }
        } else if (level.mechanic == EscapeMechanic.NEGATIVE_SPACE) {
            detectTapGestures { onWin() }
        } else if (level.mechanic == EscapeMechanic.ZOOM_CRACK) {
            detectTransformGestures { _, _, zoom, _ ->
                if (escapeGetTapCount(tapCountDelegate) >= 2) {
                    // Zoom multiplies rather than adds, so a scale of 1 pinched by 2.0 and then
                    // 3.0 reaches 6 and passes the limit of 5.
                    escapeSetObjectScale(objectScaleDelegate, escapeGetObjectScale(objectScaleDelegate) * zoom)
                    if (escapeGetObjectScale(objectScaleDelegate) > 5f) onWin()
                }
            }
        } else if (level.mechanic == EscapeMechanic.WAIT_FLOAT) {
            // Tapping while the level expects waiting counts as a wrong move
            detectTapGestures { onWrongMove() }
        }
    }
}
