/*
 * Moves the player vertically by adding only the y part of each drag to playerY, which enemyLoop
 * and playerWinCheck both read.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

class PlayerDragHandler(private val playerY: MutableState<Float>) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectDragGestures { c, offset -> c.consume(); playerY.value += offset.y }
    }
}
