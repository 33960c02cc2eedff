/*
 * Turns drag gestures on the sand canvas into strokes, stone touches, tones and level-goal flags.
 * Each drag start opens a new stroke and resets that stroke's tracking. Each move appends a point,
 * widens the recorded horizontal span and may play a tone. Drag end tests the current level's goal
 * against that tracking. All state is Compose state passed in and shared with the caller, and
 * every callback does nothing while clearing is true.
 */
package com.dravilin.app.ui.games

import android.os.SystemClock
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.IntSize
import com.dravilin.app.utils.SoundEffects
import kotlin.math.max
import kotlin.math.min

internal class ZenSandGardenDragHandler(
    private val activeStrokeStones: SnapshotStateList<Int>,
    private val strokes: SnapshotStateList<List<Offset>>,
    private val clearing: androidx.compose.runtime.MutableState<Boolean>,
    private val strokeMinX: androidx.compose.runtime.MutableFloatState,
    private val strokeMaxX: androidx.compose.runtime.MutableFloatState,
    private val canvasSize: androidx.compose.runtime.MutableState<IntSize>,
    private val level: androidx.compose.runtime.MutableIntState,
    private val simpleStrokeDone: androidx.compose.runtime.MutableState<Boolean>,
    private val stoneVisited: androidx.compose.runtime.MutableState<Boolean>,
    private val pairConnected: androidx.compose.runtime.MutableState<Boolean>,
    private val toneJourneyDone: androidx.compose.runtime.MutableState<Boolean>,
    private val allStonesDone: androidx.compose.runtime.MutableState<Boolean>,
    private val lastToneAt: androidx.compose.runtime.MutableLongState
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectDragGestures(
            onDragStart = { offset ->
                if (!clearing.value) {
                    // Stone list and x-span are per stroke, so the goal check at drag end sees
                    // only this stroke.
                    activeStrokeStones.clear()
                    strokeMinX.floatValue = offset.x
                    strokeMaxX.floatValue = offset.x
                    nearbyZenStone(offset, canvasSize.value)?.let { activeStrokeStones += it }
                    // The stroke starts as a one-point list; onDrag replaces the last list element
                    // with a longer copy.
                    strokes += listOf(routeAroundStone(offset, canvasSize.value))
                }
            },
            onDrag = { change, _ ->
                change.consume()
                if (clearing.value || strokes.isEmpty()) return@detectDragGestures
                strokeMinX.floatValue = min(strokeMinX.floatValue, change.position.x)
                strokeMaxX.floatValue = max(strokeMaxX.floatValue, change.position.x)
                nearbyZenStone(change.position, canvasSize.value)?.let { idx ->
                    if (idx !in activeStrokeStones) activeStrokeStones += idx
                }
                val pt = routeAroundStone(change.position, canvasSize.value)
                strokes[strokes.lastIndex] = strokes.last() + pt
                // Pitch follows the horizontal position, at most one tone every 145 ms
                val now = SystemClock.elapsedRealtime()
                if (now - lastToneAt.longValue > 145L) {
                    // The timestamp moves only when a tone plays, so each gap is measured from the
                    // last played tone.
                    lastToneAt.longValue = now
                    // coerceAtLeast(1) avoids dividing by zero before layout; with width 1000 and
                    // x 500, fraction is 0.5 and the tone value is 400, within 220 to 580.
                    val fraction = (pt.x / canvasSize.value.width.coerceAtLeast(1)).coerceIn(0f, 1f)
                    SoundEffects.playGameTone(220.0 + fraction * 360.0, 0.18)
                }
            },
            onDragEnd = {
                if (clearing.value || strokes.isEmpty()) return@detectDragGestures
                when (level.intValue) {
                    // Twenty points means the start point plus at least 19 drag moves.
                    1 -> if (strokes.last().size >= 20) simpleStrokeDone.value = true
                    2 -> if (activeStrokeStones.isNotEmpty()) stoneVisited.value = true
                    3 -> if (activeStrokeStones.distinct().size >= 2) pairConnected.value = true
                    // With width 1000, the stroke must reach x ≤ 200 and x ≥ 800; these flags are
                    // only ever set true here.
                    4 -> if (strokeMinX.floatValue <= canvasSize.value.width * 0.20f && strokeMaxX.floatValue >= canvasSize.value.width * 0.80f) {
                        toneJourneyDone.value = true
                    }
                    // Other level values match no branch and set no flag.
                    5 -> if (activeStrokeStones.distinct().size >= 3) allStonesDone.value = true
                }
            }
        )
    }
}
