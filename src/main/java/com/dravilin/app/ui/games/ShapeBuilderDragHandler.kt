/*
 * Handles one drag gesture for the shape puzzle, moving a piece from the tray or from a filled
 * slot and deciding where it lands. The hit on drag start records which piece is lifted, which
 * slot it came from and where it was grabbed. Each move then shifts the piece's centre, and the
 * drop updates the shared slot-to-piece map and the feedback text. Every field is a MutableState
 * owned by the caller, so the handler keeps no state of its own. After each drag ends or is
 * cancelled, the three drag fields return to null, which leaves later moves inert until a new hit.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.dravilin.app.utils.SoundEffects

internal class ShapeBuilderDragHandler(
    private val currentLevel: ShapePuzzleLevel,
    private val placedPieceIds: Set<Int>,
    private val canvasSizeState: MutableState<Size>,
    private val placedPieceBySlotState: MutableState<Map<Int, Int>>,
    private val draggingPieceIdState: MutableState<Int?>,
    private val dragOriginSlotIndexState: MutableState<Int?>,
    private val dragCenterState: MutableState<Offset?>,
    private val dragGrabOffsetState: MutableState<Offset>,
    private val feedbackState: MutableState<String>,
) : PointerInputEventHandler {
    /**
     * On a press, the handler first looks for an unplaced tray piece whose tray polygon contains
     * the point, then for a filled slot whose target polygon contains it. In both searches,
     * lastOrNull lets the last match in list order win.
     */
    override suspend fun PointerInputScope.invoke() =
        detectDragGestures(
            onDragStart = { start ->
                val canvasSize = canvasSizeState.value
                val pieceHit = currentLevel.pieces.withIndex()
                    .filterNot { it.value.id in placedPieceIds }
                    .lastOrNull { indexedPiece ->
                        pointInsidePolygon(
                            point = start,
                            polygon = floatingPiecePolygon(
                                piece = indexedPiece.value,
                                index = indexedPiece.index,
                                pieceCount = currentLevel.pieces.size,
                                canvasSize = canvasSize
                            )
                        )
                    }
                val placedHit = placedPieceBySlotState.value.entries
                    .lastOrNull { (slotIndex, pieceId) ->
                        val slot = currentLevel.slots.getOrNull(slotIndex) ?: return@lastOrNull false
                        // Skips map entries whose slot index or piece id no longer exists in this
                        // level, so the later slots[...] lookup cannot go out of range.
                        if (currentLevel.pieces.none { it.id == pieceId }) return@lastOrNull false
                        pointInsidePolygon(start, targetPolygon(slot, canvasSize))
                    }

                when {
                    // A tray piece takes precedence over a placed piece when both contain the
                    // press point.
                    pieceHit != null -> {
                        val center = paletteCenter(
                            index = pieceHit.index,
                            pieceCount = currentLevel.pieces.size,
                            canvasSize = canvasSize
                        )
                        draggingPieceIdState.value = pieceHit.value.id
                        // A null origin marks a drag that began in the tray, which decides the
                        // drop branches later.
                        dragOriginSlotIndexState.value = null
                        dragCenterState.value = center
                        // Storing the offset from the piece centre to the finger keeps the piece
                        // from jumping under the finger. For example, a centre of (100,100) with a
                        // press at (110,95) gives an offset of (10,-5).
                        dragGrabOffsetState.value = start - center
                        feedbackState.value = "Check ${pieceHit.value.name} against the open sections."
                    }
                    placedHit != null -> {
                        val targetCenter = polygonCenter(
                            targetPolygon(currentLevel.slots[placedHit.key], canvasSize)
                        )
                        draggingPieceIdState.value = placedHit.value
                        // Records the slot the piece was lifted from, so that slot still counts as
                        // open on drop and can be cleared if the piece leaves the outline.
                        dragOriginSlotIndexState.value = placedHit.key
                        dragCenterState.value = targetCenter
                        dragGrabOffsetState.value = start - targetCenter
                        feedbackState.value =
                            "Drag outside to return this piece, or move it to another matching gap."
                    }
                }
            },
            onDrag = { change, _ ->
                if (draggingPieceIdState.value != null) {
                    // Events are consumed only while a piece is held, so presses that hit nothing
                    // leave the pointer stream untouched.
                    change.consume()
                    // Continuing the example, a finger at (150,120) minus the offset (10,-5) puts
                    // the centre at (140,125).
                    dragCenterState.value = change.position - dragGrabOffsetState.value
                }
            },
            onDragEnd = {
                val draggingId = draggingPieceIdState.value
                val center = dragCenterState.value
                val origin = dragOriginSlotIndexState.value
                val draggingPiece = draggingId
                    ?.let { id -> currentLevel.pieces.firstOrNull { it.id == id } }
                val matchingSlot = draggingPiece?.let { piece ->
                    center?.let { releasePoint ->
                        currentLevel.slots.indices.firstOrNull { slotIndex ->
                            // A slot is open when it is empty or is the one the piece was lifted from.
                            (slotIndex !in placedPieceBySlotState.value.keys || slotIndex == origin) &&
                                hasSameGeometryAndOrientation(
                                    piece.vertices,
                                    currentLevel.slots[slotIndex]
                                ) &&
                                pointInsidePolygon(
                                    point = releasePoint,
                                    polygon = targetPolygon(
                                        currentLevel.slots[slotIndex],
                                        canvasSizeState.value
                                    )
                                )
                        }
                    }
                }
                val insideOutline = center?.let { releasePoint ->
                    pointInsidePolygon(
                        point = releasePoint,
                        polygon = targetPolygon(currentLevel.outline, canvasSizeState.value)
                    )
                } ?: false
                when {
                    // The first slot in index order wins if it is open, has the same geometry and
                    // orientation as the piece, and contains the release point.
                    draggingId != null && matchingSlot != null -> {
                        // The piece leaves its origin slot before it is put in the new one, so it
                        // never sits in two slots. For example, {0→5} with piece 5 dropped on slot
                        // 2 becomes {} and then {2→5}, while a drop back on slot 0 gives {0→5}
                        // again.
                        val nextPlacedPieceBySlot =
                            placedPieceBySlotState.value
                                .let { placements -> origin?.let { placements - it } ?: placements } +
                                (matchingSlot to draggingId)
                        placedPieceBySlotState.value = nextPlacedPieceBySlot
                        feedbackState.value = "Exact fit! The piece kept its original geometry."
                        SoundEffects.playCoinSound()
                    }
                    // A piece lifted from a slot and released outside the outline is taken out of
                    // the map, so it goes back to the tray.
                    draggingId != null && origin != null && !insideOutline -> {
                        val nextPlacedPieceBySlot = placedPieceBySlotState.value - origin
                        placedPieceBySlotState.value = nextPlacedPieceBySlot
                        feedbackState.value = "Piece returned to the tray."
                        SoundEffects.playCoinSound()
                    }
                    // Without a match but inside the outline, the map is unchanged: a lifted piece
                    // stays in its origin slot and a tray piece stays in the tray.
                    draggingId != null && insideOutline -> {
                        feedbackState.value = "This piece leaves a gap or overlaps here. Try another piece."
                        SoundEffects.playErrorSound()
                    }
                    // A tray piece released outside the outline needs no map change, only the
                    // message.
                    draggingId != null -> feedbackState.value = "Piece returned to the tray."
                }
                draggingPieceIdState.value = null
                dragOriginSlotIndexState.value = null
                dragCenterState.value = null
            },
            onDragCancel = {
                draggingPieceIdState.value = null
                dragOriginSlotIndexState.value = null
                dragCenterState.value = null
            }
        )
}
