/*
 * Handles taps and long presses on the campfire scene by writing into shared Compose states that
 * the scene draws from. Each tap position is converted to fractions of the canvas size. A tap in
 * the lower middle feeds the fire. From level 2, a tap in the upper area adds a firefly. From
 * level 3, a long press near the bottom unlocks the crickets. Every tap, and only a qualifying
 * long press, records the interaction through touchCampfireScene.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.IntSize
import com.dravilin.app.utils.SoundEffects

internal class CampfireTapHandler(
    private val levelState: MutableIntState,
    private val canvasSizeState: MutableState<IntSize>,
    private val lastInteractionState: MutableLongState,
    private val cricketsUnlockedState: MutableState<Boolean>,
    private val cricketPresenceState: MutableFloatState,
    private val fireflies: SnapshotStateList<Offset>,
    private val logsState: MutableIntState,
    private val fireLevelState: MutableFloatState
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke(): Unit = detectTapGestures(
        onTap = { pos ->
            touchCampfireScene(lastInteractionState)
            val canvasW = canvasSizeState.value.width.coerceAtLeast(1)
            val canvasH = canvasSizeState.value.height.coerceAtLeast(1)
            val xNorm = pos.x / canvasW
            val yNorm = pos.y / canvasH
            
            val inFireRegion = yNorm > 0.50f && xNorm in 0.27f..0.73f
            if (inFireRegion) {
                // Logs stop at 6, but the fire keeps rising by 0.13 per tap until it reaches 1.0,
                // which takes 8 taps from zero.
                logsState.intValue = (logsState.intValue + 1).coerceAtMost(6)
                fireLevelState.floatValue = (fireLevelState.floatValue + 0.13f).coerceAtMost(1.0f)
                // The pitch rises by 12 Hz per log, so 3 logs give 181 Hz, and the cap of 6 logs
                // gives 217 Hz.
                SoundEffects.playGameTone(frequencyHz = 145.0 + logsState.intValue * 12.0, durationSeconds = 0.24)
            } else if (levelState.intValue >= 2 && yNorm < 0.63f) {
                // Taps with yNorm between 0.50 and 0.63 that fall outside the middle band also
                // land here. The clamps keep each firefly inside the drawable sky.
                fireflies += Offset(
                    x = xNorm.coerceIn(0.05f, 0.95f),
                    y = yNorm.coerceIn(0.15f, 0.70f)
                )
                // Only the 24 newest fireflies are kept.
                if (fireflies.size > 24) fireflies.removeAt(index = 0)
                // The pitch climbs by 7 Hz per firefly, up to 888 Hz at the cap.
                SoundEffects.playGameTone(frequencyHz = 720.0 + fireflies.size * 7.0, durationSeconds = 0.20)
            }
            Unit
        },
        onLongPress = { pos ->
            if (levelState.intValue >= 3) {
                val canvasH = canvasSizeState.value.height
                // This check compares raw pixels against 68% of the height instead of using
                // fractions.
                if (pos.y > canvasH * 0.68f) {
                    touchCampfireScene(lastInteractionState)
                    cricketsUnlockedState.value = true
                    cricketPresenceState.floatValue = 1f
                }
            }
            Unit
        }
    )
}
