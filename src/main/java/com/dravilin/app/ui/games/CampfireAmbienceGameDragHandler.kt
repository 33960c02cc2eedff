/*
 * Turns drag gestures on the campfire canvas into constellation links and wind changes, writing
 * results into Compose state shared with the caller. From level 4, a drag starting within 42 dp of
 * a star grabs it; releasing within 55 dp of another star adds a link and plays two tones. From
 * level 5, mostly horizontal drags that grab no star push the wind value instead.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.dravilin.app.utils.SoundEffects
import kotlin.math.abs
import kotlin.math.hypot

internal class CampfireAmbienceGameDragHandler(
    private val stars: List<Offset>,
    private val levelState: MutableIntState,
    private val lastInteractionState: MutableLongState,
    private val dragPointState: MutableState<Offset?>,
    private val canvasSizeState: MutableState<IntSize>,
    private val dragStarState: MutableIntState,
    private val constellations: SnapshotStateList<Pair<Int, Int>>,
    private val windState: MutableFloatState,
    private val windDiscoveredState: MutableState<Boolean>
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        detectDragGestures(
            onDragStart = { offset ->
                if (levelState.intValue < 4) {
                    // -1 marks no grabbed star, so the end handler adds no link.
                    dragStarState.intValue = -1
                    dragPointState.value = null
                    return@detectDragGestures
                }

                touchCampfireScene(lastInteractionState)
                dragPointState.value = offset
                dragStarState.intValue = nearestStarLocal(offset, canvasSizeState.value)
                    ?.takeIf { distanceToStarLocal(offset, it, canvasSizeState.value) < 42.dp.toPx() } ?: -1
            },
            onDragEnd = {
                val from = dragStarState.intValue
                val endPoint = dragPointState.value
                if (from >= 0 && endPoint != null) {
                    // Excluding the start star means a release near it links only to another star
                    // within 55 dp.
                    val to = nearestStarLocal(endPoint, canvasSizeState.value, exclude = from)
                    if (to != null && distanceToStarLocal(endPoint, to, canvasSizeState.value) < 55.dp.toPx()) {
                        // Stored as an ordered pair but checked in both orders, so 1 to 3 and 3 to
                        // 1 count as the same link.
                        val link = from to to
                        if (link !in constellations && link.reversed() !in constellations) {
                            constellations += link
                            // Pitch rises with star index: from star 2 gives 330 + 96 = 426.0, to
                            // star 3 gives 520 + 126 = 646.0.
                            SoundEffects.playGameTone(330.0 + from * 48.0, 0.62)
                            SoundEffects.playGameTone(520.0 + to * 42.0, 0.62)
                        }
                    }
                }
                dragStarState.intValue = -1
                dragPointState.value = null
            },
            onDragCancel = {
                dragStarState.intValue = -1
                dragPointState.value = null
            },
            onDrag = { change, dragAmount ->
                change.consume()
                dragPointState.value = change.position
                if (levelState.intValue >= 5 && dragStarState.intValue < 0 && abs(dragAmount.x) > abs(dragAmount.y)) {
                    // Each pixel moves the wind by 1/240, so a 60 px rightward step adds 0.25; the
                    // clamp keeps it within -1..1.
                    windState.floatValue = (windState.floatValue + dragAmount.x / 240f).coerceIn(-1f, 1f)
                    // Once set, the flag is not cleared here, even if the wind drifts back toward
                    // zero.
                    if (abs(windState.floatValue) >= 0.25f) windDiscoveredState.value = true
                }
            }
        )
    }

    // Star positions are normalized, so they are scaled to the canvas size first.
    private fun distanceToStarLocal(point: Offset, starIndex: Int, size: IntSize): Double {
        val star = stars[starIndex]
        return hypot(
            (point.x - star.x * size.width).toDouble(),
            (point.y - star.y * size.height).toDouble()
        )
    }

    private fun nearestStarLocal(
        point: Offset,
        size: IntSize,
        exclude: Int? = null
    ): Int? {
        // Scans every index; returns null only when none is left, such as a one-star list with
        // that star excluded.
        return stars.indices
            .filter { it != exclude }
            .minByOrNull { distanceToStarLocal(point, it, size) }
    }
}
