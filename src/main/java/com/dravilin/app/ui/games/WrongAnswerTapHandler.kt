/*
 * Handles pointer input for one object in a physics level. A press updates the object's isDragging
 * flag in the shared list. A tap on an object whose id starts with "WRONG_" costs a life, and the
 * new count is also saved through the session manager as green coins. Lives, feedback text and the
 * game-over flag live in MutableStates owned by the caller. After every tap, including one on a
 * correct object, the level's optional onTap receives the list and the tapped id.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.dravilin.app.utils.SessionManager
import com.dravilin.app.utils.SoundEffects

internal class WrongAnswerTapHandler(
    private val level: ThinkPhysicsLevel,
    private val items: SnapshotStateList<ThinkPhysicsObject>,
    private val item: ThinkPhysicsObject,
    private val sessionManager: SessionManager,
    private val livesState: MutableState<Int>,
    private val feedbackState: MutableState<String?>,
    private val isGameOverState: MutableState<Boolean>
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onPress = {
                if (level.allowDrag) {
                    // The flag is set only when the level allows dragging, but it is cleared after
                    // every release or cancellation, so it never stays true.
                    markDragging(true)
                }
                tryAwaitRelease()
                markDragging(false)
            },
            onTap = {
                // Tapping a "WRONG_" object costs one green heart
                if (item.id.startsWith("WRONG_")) {
                    SoundEffects.playErrorSound()
                    // For example, 3 lives drop to 2 with an "Ouch" message. With 1 life or fewer,
                    // the count is set to 0 and the game ends, so it never goes negative.
                    if (livesState.value > 1) {
                        livesState.value = livesState.value - 1
                        sessionManager.setGreenCoins(livesState.value)
                        feedbackState.value = "Ouch! Wrong choice (-1 💚)"
                    } else {
                        livesState.value = 0
                        sessionManager.setGreenCoins(0)
                        isGameOverState.value = true
                        feedbackState.value = "Out of Green Hearts!"
                    }
                }
                level.onTap?.invoke(items, item.id)
            }
        )
    }

    // The captured item may be stale (a drag has moved it since), so the current entry is read by
    // id; an item no longer in the list is left alone.
    private fun markDragging(dragging: Boolean) {
        val index = items.indexOfFirst { it.id == item.id }
        if (index != -1) items[index] = items[index].copy(isDragging = dragging)
    }
}
