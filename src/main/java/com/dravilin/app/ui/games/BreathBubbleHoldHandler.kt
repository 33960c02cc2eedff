/*
 * Turns each press-and-hold on the breath canvas into a floating bubble, working only through the
 * shared Compose states passed in. Each gesture has three steps. The press marks holding, stores
 * the start time and plays the inhale sound. The first finger is then followed until it lifts. The
 * release measures the hold, updates the current level's goal, adds a bubble where the finger was
 * and plays the exhale sound. The hold length sets both the size family used by the goals and the
 * bubble's size.
 */
package com.dravilin.app.ui.games

import android.os.SystemClock
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.IntSize
import com.dravilin.app.utils.SoundEffects

internal class BreathBubbleHoldHandler(
    private val sizeFamilies: SnapshotStateList<Int>,
    private val bubbles: SnapshotStateList<FloatingBreathBubble>,
    private val bubbleColors: List<Color>,
    private val holdingState: MutableState<Boolean>,
    private val holdPointState: MutableState<Offset>,
    private val holdStartedAtState: MutableLongState,
    private val heldMillisState: MutableLongState,
    private val hapticStageState: MutableIntState,
    private val releasedBreathsState: MutableIntState,
    private val levelState: MutableIntState,
    private val mediumBubbleDoneState: MutableState<Boolean>,
    private val fourSecondDoneState: MutableState<Boolean>,
    private val finalBreathsState: MutableIntState,
    private val canvasSizeState: MutableState<IntSize>
) : PointerInputEventHandler {
    /**
     * awaitEachGesture reruns this block for every new press, so each pass handles exactly one
     * hold from down to release.
     */
    override suspend fun PointerInputScope.invoke(): Unit = awaitEachGesture {
        val down = awaitFirstDown()
        holdingState.value = true
        holdPointState.value = down.position
        // elapsedRealtime is monotonic, so wall-clock changes during a hold cannot distort the
        // measured length.
        holdStartedAtState.longValue = SystemClock.elapsedRealtime()
        heldMillisState.longValue = 0L
        hapticStageState.intValue = 0
        SoundEffects.playInhaleSound()
        
        // Follow the first finger until it lifts or leaves the event stream.
        do {
            val event = awaitPointerEvent()
            // If the tracked pointer drops out of an event, the loop ends and the release logic
            // below still runs as if the finger had lifted.
            val change = event.changes.firstOrNull { it.id == down.id } ?: break
            holdPointState.value = change.position
            change.consume()
        } while (change.pressed)
        
        // Very short taps are floored, so a 100 ms tap counts as 250 ms and still yields a small
        // bubble of about 36.6 dp.
        val held = (SystemClock.elapsedRealtime() - holdStartedAtState.longValue).coerceAtLeast(250L)
        
        // Under 2 s gives family 0, under 4 s gives family 1, and longer gives family 2, so a 3000
        // ms hold is family 1.
        val sizeFamily = when {
            held < 2_000 -> 0
            held < 4_000 -> 1
            else -> 2
        }
        releasedBreathsState.intValue = releasedBreathsState.intValue + 1
        
        // Level 4 records each distinct family only once, and level 5 counts only holds of at
        // least one second.
        when (levelState.intValue) {
            2 -> if (sizeFamily == 1) mediumBubbleDoneState.value = true
            3 -> if (held >= 4_000) fourSecondDoneState.value = true
            4 -> if (sizeFamily !in sizeFamilies) sizeFamilies += sizeFamily
            5 -> if (held >= 1_000) finalBreathsState.intValue = finalBreathsState.intValue + 1
        }
        
        val newBubble = FloatingBreathBubble(
            id = SystemClock.elapsedRealtime(),
            center = Offset(
                x = (holdPointState.value.x / canvasSizeState.value.width.coerceAtLeast(1)).coerceIn(0.08f, 0.92f),
                y = (holdPointState.value.y / canvasSizeState.value.height.coerceAtLeast(1)).coerceIn(0.18f, 0.88f)
            ),
            sizeDp = (30f + held / 38f).coerceAtMost(145f),
            createdAt = SystemClock.elapsedRealtime(),
            colorIndex = bubbles.size % bubbleColors.size
        )
        
        bubbles += newBubble
        // Only the 30 newest bubbles are kept, because the oldest is dropped first.
        if (bubbles.size > 30) bubbles.removeAt(index = 0)
        holdingState.value = false
        heldMillisState.longValue = 0L
        SoundEffects.playExhaleSound()
    }
}
