/*
 * Moves an enemy right in fixed steps with wrap-around, and calls onWrongMove on each tick it
 * overlaps the player near the origin.
 */
package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import kotlin.math.abs

suspend fun enemyLoop(onWrongMove: () -> Unit, paused: MutableState<Boolean>, isLevelWon: MutableState<Boolean>, enemyX: MutableState<Float>, playerY: MutableState<Float>) {
    if (paused.value || isLevelWon.value) return
    while(true) {
        // Example: 200 steps to 220, which exceeds 200, so it resets to -200.
        enemyX.value += 20f; if(enemyX.value > 200f) enemyX.value = -200f
        delay(16)
        if (abs(enemyX.value) < 50f && abs(playerY.value) < 50f) onWrongMove()
    }
}
