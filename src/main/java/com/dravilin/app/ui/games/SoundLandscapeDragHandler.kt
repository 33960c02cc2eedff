/*
 * Lets the player drag sound markers across a landscape canvas, storing each position as a
 * fraction of the canvas size. Drag start selects the nearest marker within reach, each drag move
 * rewrites that marker's placement, and drag end or cancel clears the selection. On level 2 the
 * first marker grabbed becomes the depth sound, whose moves set the far and near flags.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlin.math.hypot

/**
 * All state is shared with the caller; selectedIndex holds -1 whenever nothing is being dragged.
 */
internal class SoundLandscapeDragHandler(

    private val placements: SnapshotStateList<SoundPlacement>,

    private val canvasSize: MutableState<IntSize>,

    private val selectedIndex: MutableIntState,

    private val level: MutableIntState,

    private val depthSoundIndex: MutableIntState,

    private val lastPlacementChange: MutableLongState,

    private val stableSeconds: MutableIntState,

    private val farVisited: MutableState<Boolean>,

    private val nearVisited: MutableState<Boolean>,
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        detectDragGestures(
            onDragStart = { offset ->
                val closest = placements.indices.minByOrNull { index ->
                    val placement = placements[index]
                    // Positions are fractions, so they are scaled by the current canvas size
                    // before being compared with the pixel offset.
                    hypot(
                        (offset.x - placement.position.x * canvasSize.value.width).toDouble(),
                        (offset.y - placement.position.y * canvasSize.value.height).toDouble(),
                    )
                }
                selectedIndex.intValue = closest?.takeIf { index ->
                    val placement = placements[index]
                    // Only a marker closer than 48 dp counts; with no markers, or none in reach,
                    // the selection becomes -1.
                    hypot(
                        (offset.x - placement.position.x * canvasSize.value.width).toDouble(),
                        (offset.y - placement.position.y * canvasSize.value.height).toDouble(),
                    ) < 48.dp.toPx()
                } ?: -1
                if (level.intValue == 2 && selectedIndex.intValue >= 0 && depthSoundIndex.intValue < 0) {
                    // Set once per level-2 round, because later grabs skip this while it is
                    // non-negative.
                    depthSoundIndex.intValue = selectedIndex.intValue
                }
            },
            onDragEnd = { selectedIndex.intValue = -1 },
            onDragCancel = { selectedIndex.intValue = -1 },
            onDrag = { change, _ ->
                change.consume()
                if (selectedIndex.intValue >= 0) {
                    // Dividing by at least 1 keeps the fraction finite while the canvas size is
                    // still zero, and the clamp keeps markers off the edges.
                    val next = Offset(
                        (change.position.x / canvasSize.value.width.coerceAtLeast(1)).coerceIn(0.07f, 0.93f),
                        (change.position.y / canvasSize.value.height.coerceAtLeast(1)).coerceIn(0.10f, 0.93f),
                    )
                    // Dropping below the landscape sends the sound back to its pool slot.
                    val enters = next.y < 0.81f
                    // For example, on a 1000 px tall canvas a pointer at y 50 gives 0.05, clamped
                    // to 0.10 and then to 0.12, while y 850 gives 0.85 and snaps to the pool slot.
                    val snapped = if (enters) next.copy(y = next.y.coerceIn(0.12f, 0.76f)) else poolPosition(selectedIndex.intValue)
                    placements[selectedIndex.intValue] = SoundPlacement(snapped, enters)
                    touchLandscape(lastPlacementChange, stableSeconds)
                    val depth = depthSoundIndex.intValue
                    // Only the depth sound, while inside the landscape, counts: y under 0.34 marks
                    // the far band and y over 0.58 marks the near band as visited.
                    if (level.intValue == 2 && selectedIndex.intValue == depth && enters) {
                        if (snapped.y < 0.34f) farVisited.value = true
                        if (snapped.y > 0.58f) nearVisited.value = true
                    }
                }
            },
        )
    }
}
