package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// Steps the notification down in 5-unit increments until it reaches 20.
internal suspend fun animateNotifY(notifY: MutableState<Float>) {
    // Checked before each step, so a start of 17 ends at 22.
    while (notifYOf(notifY) < 20f) {
        delay(16L)
        setNotifY(notifY, notifYOf(notifY) + 5f)
    }
}
