/*
 * Tracks a press-and-hold. While a finger is down, the shared holding flag is true. A long press
 * gives haptic feedback and then calls onWin.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

class HoldToWinHandler(
    private val hapticFeedback: HapticFeedback,
    private val onWin: () -> Unit,
    private val isHoldingDelegate: MutableState<Boolean>,
) : PointerInputEventHandler {
    private var isHolding by isHoldingDelegate

    override suspend fun PointerInputScope.invoke() {
        // onPress suspends in tryAwaitRelease until the finger lifts or the gesture is cancelled,
        // and either one clears isHolding. onLongPress fires during that wait, so onWin runs while
        // isHolding is still true.
        detectTapGestures(
            onLongPress = {
                hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                onWin()
            },
            onPress = {
                isHolding = true
                tryAwaitRelease()
                isHolding = false
            },
        )
    }
}
