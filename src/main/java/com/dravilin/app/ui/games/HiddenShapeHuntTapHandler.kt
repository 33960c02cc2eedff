/*
 * Turns taps, double taps and long presses on the hidden-shape hunt board into game moves, using
 * rules that depend on the current level's mode flags. The handler holds no state of its own: it
 * reads and writes the Compose state objects it is given, so any change to shapes, lives or the
 * game-over flag shows up in whoever observes them. Each gesture first finds the shape under the
 * finger, then applies the mode's rule. A correct target hit calls completeCurrentLevel, and a
 * wrong hit costs a life, which is also stored through sessionManager.setGreenCoins.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.dravilin.app.utils.SessionManager
import com.dravilin.app.utils.SoundEffects

/**
 * Once isGameOverState becomes true, all three gesture handlers return at once, so the board stops
 * taking input until something else resets that state.
 */
internal class HiddenShapeHuntTapHandler(
    private val currentLevel: HiddenShapeHuntLevel,
    private val sessionManager: SessionManager,
    private val isGameOverState: MutableState<Boolean>,
    private val shapesState: MutableState<List<DraggableShape>>,
    private val removedFromPileIds: SnapshotStateList<Int>,
    private val levels: List<HiddenShapeHuntLevel>,
    private val onFinished: (Int) -> Unit,
    private val timeRemainingState: MutableState<Int>,
    private val scoreState: MutableState<Int>,
    private val levelIdxState: MutableState<Int>,
    private val livesState: MutableState<Int>
) : PointerInputEventHandler {

    /**
     * Reads and writes go straight through to isGameOverState, so setting it here is the same as
     * setting the shared state.
     */
    private var isGameOver: Boolean
        get() = isGameOverState.value
        set(value) { isGameOverState.value = value }

    /**
     * Changes always assign a new filtered or concatenated list to shapesState. The list is
     * replaced rather than edited in place, so observers of the state see each change.
     */
    private var shapes: List<DraggableShape>
        get() = shapesState.value
        set(value) { shapesState.value = value }

    // Double tap, long press and tap each get their own handler; press uses the default.
    override suspend fun PointerInputScope.invoke() {
        // Because onDoubleTap is supplied, detectTapGestures waits for the double-tap timeout
        // before it reports a single tap, so onTap arrives a little later than a plain press.
        detectTapGestures(
            onDoubleTap = { offset -> handleDoubleTap(offset) },
            onLongPress = { offset -> handleLongPress(offset) },
            onTap = { offset -> handleTap(offset) }
        )
    }

    companion object {
        /**
         * Acts only in double-tap mode. A double tap on empty space does nothing and costs no
         * life.
         */
        private fun HiddenShapeHuntTapHandler.handleDoubleTap(offset: Offset) {
            if (isGameOver) return
            if (currentLevel.isDoubleTapMode) {
                // findLast means that when visible shapes overlap at the point, the one latest in
                // the list wins.
                val hitShape = shapes.findLast { shape ->
                    isShapeVisible(currentLevel, removedFromPileIds, shapesState, shape) && isPointInsideShape(offset, shape)
                }
                if (hitShape != null) {
                    if (hitShape.isTarget) {
                        completeCurrentLevel(currentLevel, levels, onFinished, timeRemainingState, scoreState, levelIdxState)
                    } else {
                        SoundEffects.playErrorSound()
                        // Penalty rule: with 3 lives the player drops to 2 and 2 is saved. With 1
                        // life the count becomes 0, 0 is saved and the game ends, so lives never
                        // go below zero.
                        if (livesState.value > 1) {
                            livesState.value -= 1
                            sessionManager.setGreenCoins(livesState.value)
                        } else {
                            livesState.value = 0
                            sessionManager.setGreenCoins(0)
                            isGameOver = true
                        }
                    }
                }
            }
        }
        
        private fun HiddenShapeHuntTapHandler.handleLongPress(offset: Offset) {
            if (isGameOver) return
            if (currentLevel.isLongPressMode) {
                // A long press on a rigid shape removes it
                val hitShape = shapes.findLast { shape ->
                    isShapeVisible(currentLevel, removedFromPileIds, shapesState, shape) && isPointInsideShape(offset, shape)
                }
                // Only rigid shapes are removed. Long presses on non-rigid shapes or on empty
                // space are ignored and cost nothing.
                if (hitShape != null && hitShape.isRigid) {
                    shapes = shapes.filter { it.id != hitShape.id }
                    SoundEffects.playCoinSound()
                }
            }
        }
        
        private fun HiddenShapeHuntTapHandler.handleTap(offset: Offset) {
            if (isGameOver) return
            
            // In double-tap mode, single taps are ignored entirely, so only handleDoubleTap can
            // score or cost a life.
            if (currentLevel.isDoubleTapMode) return
            
            val hitShape = shapes.findLast { shape ->
                isShapeVisible(currentLevel, removedFromPileIds, shapesState, shape) && isPointInsideShape(offset, shape)
            }
            
            if (hitShape != null) {
                // Validate mode logic
                if (currentLevel.isRotateMode && hitShape.isTarget) {
                    // Rotate tap check: angle within 20 degrees of upright
                    val angle = (hitShape.rotationAngle % 360 + 360) % 360
                    // A valid angle does nothing here, so control falls through to the resize,
                    // combine and target checks below.
                    if (angle in 340f..360f || angle in 0f..20f) {
                        // Valid rotation!
                    } else {
                        SoundEffects.playErrorSound()
                        // This applies the same life penalty as a wrong hit, then returns before
                        // the target can complete the level.
                        if (livesState.value > 1) { livesState.value -= 1; sessionManager.setGreenCoins(livesState.value) } else { livesState.value = 0; sessionManager.setGreenCoins(0); isGameOver = true }
                        return
                    }
                }
                
                // In resize mode the target only counts once the first rotatable shape in the list
                // has scale 0.5 or less.
                if (currentLevel.isResizeMode && hitShape.isTarget) {
                    val cookie = shapes.firstOrNull { it.isRotatable }
                    // A scale that is too large plays the error sound but takes no life. If no
                    // rotatable shape exists, the check is skipped.
                    if (cookie != null && cookie.scale > 0.5f) {
                        SoundEffects.playErrorSound()
                        return
                    }
                }
                
                // In combine mode any tap that hits a visible shape triggers a search across the
                // whole board. The pair that merges does not have to include the tapped shape.
                if (currentLevel.isCombineMode) {
                    // Look for two close squares of the same color and size
                    val sameColorSquares = shapes.filter { it.type == HiddenShapeType.SQUARE }
                    var doneMerge = false
                    for (i in 0 until sameColorSquares.size) {
                        for (j in i+1 until sameColorSquares.size) {
                            val s1 = sameColorSquares[i]
                            val s2 = sameColorSquares[j]
                            // Two shapes merge only when they are less than 50 apart and match in
                            // both color and size.
                            if ((s1.position - s2.position).getDistance() < 50f && s1.color == s2.color && s1.size == s2.size) {
                                val newPos = Offset((s1.position.x + s2.position.x)/2, (s1.position.y + s2.position.y)/2)
                                // The pair is replaced by one green triangle at their midpoint,
                                // sized to the average of the two, with an id taken from
                                // Math.random in the range 0..9999.
                                shapes = shapes.filter { it.id != s1.id && it.id != s2.id } + DraggableShape((Math.random()*10000).toInt(), HiddenShapeType.TRIANGLE, Color.Green, (s1.size + s2.size)/2, newPos, false)
                                doneMerge = true
                                SoundEffects.playXpSound()
                                break
                            }
                        }
                        if (doneMerge) break
                    }
                    // At most one pair merges per tap, and a merge ends the tap without any target
                    // check. Squares are tried before circles, and circles before triangles.
                    if (doneMerge) return // Combined...
                    
                    // Or 2 circles
                    val circles = shapes.filter { it.type == HiddenShapeType.CIRCLE }
                    for (i in 0 until circles.size) {
                        for (j in i+1 until circles.size) {
                            val c1 = circles[i]
                            val c2 = circles[j]
                            if ((c1.position - c2.position).getDistance() < 50f && c1.color == c2.color && c1.size == c2.size) {
                                val newPos = Offset((c1.position.x + c2.position.x)/2, (c1.position.y + c2.position.y)/2)
                                // Circle pairs become green triangles in the same way as square
                                // pairs.
                                shapes = shapes.filter { it.id != c1.id && it.id != c2.id } + DraggableShape((Math.random()*10000).toInt(), HiddenShapeType.TRIANGLE, Color.Green, (c1.size + c2.size)/2, newPos, false)
                                SoundEffects.playXpSound()
                                doneMerge = true
                                break
                            }
                        }
                        if (doneMerge) break
                    }
                    if (doneMerge) return
                    
                    // Or 2 triangles
                    val triangles = shapes.filter { it.type == HiddenShapeType.TRIANGLE }
                    for (i in 0 until triangles.size) {
                        for (j in i+1 until triangles.size) {
                            val t1 = triangles[i]
                            val t2 = triangles[j]
                            if ((t1.position - t2.position).getDistance() < 50f && t1.color == t2.color && t1.size == t2.size) {
                                val newPos = Offset((t1.position.x + t2.position.x)/2, (t1.position.y + t2.position.y)/2)
                                // Triangle pairs become a yellow star with the fixed id 888.
                                // Triangles made from earlier merges can therefore combine into a
                                // star on a later tap.
                                shapes = shapes.filter { it.id != t1.id && it.id != t2.id } + DraggableShape(888, HiddenShapeType.STAR, Color.Yellow, (t1.size + t2.size)/2, newPos, true)
                                SoundEffects.playXpSound()
                                doneMerge = true
                                break
                            }
                        }
                        if (doneMerge) break
                    }
                    if (doneMerge) return
                }
                
                // This runs only if no merge happened: hitting the target completes the level, and
                // any other visible shape costs a life.
                if (hitShape.isTarget) {
                    completeCurrentLevel(currentLevel, levels, onFinished, timeRemainingState, scoreState, levelIdxState)
                } else {
                    SoundEffects.playErrorSound()
                    if (livesState.value > 1) {
                        livesState.value -= 1
                        sessionManager.setGreenCoins(livesState.value)
                    } else {
                        livesState.value = 0
                        sessionManager.setGreenCoins(0)
                        isGameOver = true
                    }
                }
            } else if (currentLevel.isNegativeSpaceMode) {
                // Tapping empty space completes negative space
                completeCurrentLevel(currentLevel, levels, onFinished, timeRemainingState, scoreState, levelIdxState)
            }
        }
        
    }
}
