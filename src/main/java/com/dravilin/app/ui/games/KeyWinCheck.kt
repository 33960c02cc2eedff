/*
 * Calls onWin when the key scale is at most 0.7 and its offset is within targetTolerance on both
 * axes.
 */
package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import kotlin.math.abs

suspend fun keyWinCheck(targetTolerance: Float, onWin: () -> Unit, keyScale: MutableState<Float>, keyOffset: MutableState<Offset>) {
    if (keyScale.value <= 0.7f && abs(keyOffset.value.x) < targetTolerance && abs(keyOffset.value.y) < targetTolerance) onWin()
}
