/*
 * Turns multi-touch transform gestures into moves, resizes, rotations, fades and merges of the
 * shapes in a hidden-shape puzzle level. Each gesture event reads the current shape list, picks
 * one of three paths (resize a fixed shape, pan every shape, or drag the touched shape), and
 * writes a new list back through setShapes. The active level's mode flags decide which path runs
 * and which extra rule follows a drag: pairwise merging, phase-based chain merging, a
 * stretch-to-win check, or marking a shape as taken from the pile. Level completion goes through
 * completeCurrentLevel with the level list, score, timer and index state.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.dravilin.app.utils.SoundEffects

/**
 * Has no state of its own: every value it reads or changes lives in the state holders passed in,
 * so each update reaches whoever owns them.
 */
internal class HiddenShapeHuntPointerHandler(
    private val level: HiddenShapeHuntLevel,
    private val removedFromPileIds: SnapshotStateList<Int>,
    private val shapes: MutableState<List<DraggableShape>>,
    private val draggingShapeId: MutableState<Int>,
    private val chainCombinePhase: MutableState<Int>,
    private val levels: List<HiddenShapeHuntLevel>,
    private val onFinished: (Int) -> Unit,
    private val timeRemaining: MutableState<Int>,
    private val score: MutableState<Int>,
    private val levelIdx: MutableState<Int>
) : PointerInputEventHandler {
    /**
     * The lambda runs once per transform event, not once per gesture, so all the arithmetic below
     * works on per-event deltas such as a pan of a few pixels and a zoom near 1.
     */
    override suspend fun PointerInputScope.invoke() =
        detectTransformGestures(panZoomLock = false) { centroid: Offset, pan: Offset, zoom: Float, rotation: Float ->
            val visibleShapes = getShapes(shapes)
            // Takes the last match in list order, so a dragged shape, which is moved to the end
            // further down, wins over shapes under it.
            val tappedShape = visibleShapes.lastOrNull { isShapeVisible(level, removedFromPileIds, shapes, it) && isPointInsideShape(centroid, it) }

            // In resize mode the first rotatable non-target shape is chosen no matter where the
            // fingers are, so a pinch anywhere resizes it.
            val targetResizeShape = if (level.isResizeMode) getShapes(shapes).find { it.isRotatable && !it.isTarget } else null
            // The 0.999 to 1.001 band ignores the tiny zoom noise a one-finger drag reports, so
            // plain drags still fall through to the other branches.
            if (targetResizeShape != null && (zoom < 0.999f || zoom > 1.001f)) {
                setDraggingShapeId(draggingShapeId,targetResizeShape.id)
                // Resize mode caps growth at 1.0: scale 0.8 with zoom 1.5 gives 1.2, clamped to
                // 1.0.
                val newScale = (targetResizeShape.scale * zoom).coerceIn(0.25f, 1.0f)
                setShapes(shapes,getShapes(shapes).map { if (it.id == targetResizeShape.id) it.copy(scale = newScale) else it })
            } else if (tappedShape == null && level.isOffScreenMode) {
                // No shape is touched here, so -999 is stored instead of a real shape id while
                // every shape pans together.
                setDraggingShapeId(draggingShapeId,-999)
                setShapes(shapes,getShapes(shapes).map { it.copy(position = it.position + pan) })
            } else {
                // Rigid shapes are only movable when they are also erasable; any other rigid shape
                // ignores the gesture.
                if (tappedShape != null && (!tappedShape.isRigid || tappedShape.isErasable)) {
                    // Rotatable shapes in resize mode are changed only by the first branch; a
                    // near-1 zoom on one of them does nothing at all.
                    if (!(level.isResizeMode && tappedShape.isRotatable)) {
                        setDraggingShapeId(draggingShapeId,tappedShape.id)
                        var nextShapes = getShapes(shapes).map {
                            if (it.id == tappedShape.id) {
                                val nx = it.position.x + pan.x
                                val ny = it.position.y + pan.y
                                var nextScale = it.scale
                                if (it.isRotatable || it.isSplittable) {
                                    // Dragged rotatable or splittable shapes get a wider range
                                    // than the resize branch, up to 3.0, which lets a splittable
                                    // shape reach the 1.8 win threshold below.
                                    nextScale = (nextScale * zoom).coerceIn(0.25f, 3.0f)
                                }
                                // Capping the radius at half the shorter side keeps the clamp
                                // range below valid; a size 100 shape at scale 3 on a 1080 by 1920
                                // area gets radius 300, so x stays in 300 to 780.
                                val radius = (it.size * nextScale).coerceAtMost(minOf(size.width, size.height) / 2f)

                                // coerceAtLeast keeps the upper bound from dropping below the
                                // lower one, because coerceIn throws when min exceeds max.
                                val clampedNx = nx.coerceIn(radius, (size.width - radius).coerceAtLeast(radius))
                                val clampedNy = ny.coerceIn(radius, (size.height - radius).coerceAtLeast(radius))

                                var na = it.rotationAngle
                                if (it.isRotatable) na += rotation

                                if (it.isErasable) {
                                    val drag = pan.getDistance()
                                    // Opacity falls by pan length over 1000, so a 200 pixel drag
                                    // in one event takes opacity 1.0 to 0.8.
                                    val newOp = (it.opacity - (drag / 1000f)).coerceAtLeast(0f)
                                    it.copy(position = Offset(clampedNx, clampedNy), rotationAngle = na, opacity = newOp, scale = nextScale)
                                } else {
                                    it.copy(position = Offset(clampedNx, clampedNy), rotationAngle = na, scale = nextScale)
                                }
                            } else it
                        }.filter { it.opacity > 0.05f }

                        var combined = false
                        // Only the first matching pair in the first matching type group merges per
                        // event, in the order squares, circles, then triangles.
                        if (level.isCombineMode) {
                            val squares = nextShapes.filter { it.type == HiddenShapeType.SQUARE }
                            outer@ for (i in squares.indices) {
                                for (j in i+1 until squares.size) {
                                    val s1 = squares[i]
                                    val s2 = squares[j]
                                    // A pair merges only when centres are under 50 pixels apart
                                    // and colour and size are equal, so the new size is just that
                                    // shared size.
                                    if ((s1.position - s2.position).getDistance() < 50f && s1.color == s2.color && s1.size == s2.size) {
                                        val midX = (s1.position.x + s2.position.x) / 2f
                                        val midY = (s1.position.y + s2.position.y) / 2f
                                        val newTriangle = DraggableShape(
                                            id = Math.random().times(10000).toInt(),
                                            type = HiddenShapeType.TRIANGLE,
                                            color = Color.Green,
                                            size = (s1.size + s2.size) / 2f,
                                            position = Offset(midX, midY),
                                            isTarget = false
                                        )
                                        // The merged list already holds the dragged shape's new
                                        // position, so returning early below skips the reorder,
                                        // the final setShapes and the pile bookkeeping.
                                        setShapes(shapes, nextShapes.filter { it.id != s1.id && it.id != s2.id } + newTriangle)
                                        SoundEffects.playXpSound()
                                        combined = true
                                        break@outer
                                    }
                                }
                            }
                            if (combined) return@detectTransformGestures

                            val circles = nextShapes.filter { it.type == HiddenShapeType.CIRCLE }
                            outer@ for (i in circles.indices) {
                                for (j in i+1 until circles.size) {
                                    val s1 = circles[i]
                                    val s2 = circles[j]
                                    if ((s1.position - s2.position).getDistance() < 50f && s1.color == s2.color && s1.size == s2.size) {
                                        val midX = (s1.position.x + s2.position.x) / 2f
                                        val midY = (s1.position.y + s2.position.y) / 2f
                                        val newTriangle = DraggableShape(
                                            id = Math.random().times(10000).toInt(),
                                            type = HiddenShapeType.TRIANGLE,
                                            color = Color.Green,
                                            size = (s1.size + s2.size) / 2f,
                                            position = Offset(midX, midY),
                                            isTarget = false
                                        )
                                        setShapes(shapes, nextShapes.filter { it.id != s1.id && it.id != s2.id } + newTriangle)
                                        SoundEffects.playXpSound()
                                        combined = true
                                        break@outer
                                    }
                                }
                            }
                            if (combined) return@detectTransformGestures

                            val triangles = nextShapes.filter { it.type == HiddenShapeType.TRIANGLE }
                            outer@ for (i in triangles.indices) {
                                for (j in i+1 until triangles.size) {
                                    val s1 = triangles[i]
                                    val s2 = triangles[j]
                                    if ((s1.position - s2.position).getDistance() < 50f && s1.color == s2.color && s1.size == s2.size) {
                                        val midX = (s1.position.x + s2.position.x) / 2f
                                        val midY = (s1.position.y + s2.position.y) / 2f
                                        // Two triangles make a star that is a target, unlike the
                                        // green triangles made from squares or circles.
                                        val newStar = DraggableShape(
                                            id = 888,
                                            type = HiddenShapeType.STAR,
                                            color = Color.Yellow,
                                            size = (s1.size + s2.size) / 2f,
                                            position = Offset(midX, midY),
                                            isTarget = true
                                        )
                                        setShapes(shapes, nextShapes.filter { it.id != s1.id && it.id != s2.id } + newStar)
                                        SoundEffects.playXpSound()
                                        combined = true
                                        break@outer
                                    }
                                }
                            }
                            if (combined) return@detectTransformGestures
                        } else if (level.isChainCombineMode) {
                            var combinedSub = false
                            outer@ for (i in nextShapes.indices) {
                                for (j in i+1 until nextShapes.size) {
                                    val s1 = nextShapes[i]
                                    val s2 = nextShapes[j]
                                    if ((s1.position - s2.position).getDistance() < 50f) {
                                        // Phase 1 matches on type, phase 2 on colour, and any
                                        // other value on size; the merged shape copies s1's type,
                                        // colour and size.
                                        val isOverlapping = when (chainCombinePhase.getChainCombinePhase()) {
                                            1 -> s1.type == s2.type
                                            2 -> s1.color == s2.color
                                            else -> s1.size == s2.size
                                        }
                                        if (isOverlapping) {
                                            val midX = (s1.position.x + s2.position.x) / 2f
                                            val midY = (s1.position.y + s2.position.y) / 2f
                                            val newMerged = DraggableShape(
                                                id = Math.random().times(10000).toInt(),
                                                type = s1.type,
                                                color = s1.color,
                                                size = s1.size,
                                                position = Offset(midX, midY),
                                                isTarget = false
                                            )
                                            setShapes(shapes, nextShapes.filter { it.id != s1.id && it.id != s2.id } + newMerged)
                                            SoundEffects.playXpSound()
                                            // Reads back the list just written, so the level
                                            // completes when the merge leaves exactly one shape;
                                            // otherwise the phase advances.
                                            if (getShapes(shapes).size == 1) {
                                                completeCurrentLevel(level,levels,onFinished,timeRemaining,score,levelIdx)
                                            } else {
                                                // Phases cycle 1 to 2 to 3 and back, so a merge in
                                                // phase 3 sets phase 1 for the next merge.
                                                chainCombinePhase.setChainCombinePhase(when (chainCombinePhase.getChainCombinePhase()) {
                                                    1 -> 2
                                                    2 -> 3
                                                    else -> 1
                                                })
                                            }
                                            combinedSub = true
                                            break@outer
                                        }
                                    }
                                }
                            }
                            if (combinedSub) return@detectTransformGestures
                        }

                        // A splittable shape stretched past 1.8x completes the level; otherwise the dragged shape goes on top
                        val updatedStar = nextShapes.find { it.id == tappedShape.id }
                        // Returns before setShapes, so the stretched position and scale of the
                        // winning drag are never written back.
                        if (updatedStar != null && updatedStar.isSplittable && updatedStar.scale > 1.8f) {
                           completeCurrentLevel(level,levels,onFinished,timeRemaining,score,levelIdx)
                           return@detectTransformGestures
                        }

                        if (updatedStar != null) {
                            // Moving the dragged shape to the end keeps it drawn last and makes it
                            // the first pick for the next touch at the same point.
                            nextShapes = nextShapes.filter { it.id != updatedStar.id } + updatedStar
                        }
                        setShapes(shapes,nextShapes)

                        // Each shape id is added at most once, the first time it is dragged in a
                        // layered or ghost level.
                        if ((level.isLayeredMode || level.isGhostMode) && !removedFromPileIds.contains(tappedShape.id)) {
                            removedFromPileIds.add(tappedShape.id)
                        }
                    }
                }
            }
        }
}
