/*
 * Each tap shrinks the key by 0.15, but only once KeyDragHandler has set keyActivated, and never
 * below a floor of 0.55.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.ranges.coerceAtLeast

class KeyTapHandler(private val keyActivated: MutableState<Boolean>, private val keyScale: MutableState<Float>) : PointerInputEventHandler {
    /**
     * From 1.0, taps give 0.85, 0.7, 0.55, then stay at 0.55.
     */
    override suspend fun PointerInputScope.invoke() { detectTapGestures { if (keyActivated.value) keyScale.value = (keyScale.value - 0.15f).coerceAtLeast(0.55f) } }
}
