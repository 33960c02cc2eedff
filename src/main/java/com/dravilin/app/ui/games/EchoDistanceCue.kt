/*
 * Plays the echo sound for a target distance, holds for one second, then clears the playing flag.
 */
package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState
import com.dravilin.app.utils.SoundEffects
import kotlinx.coroutines.delay

internal suspend fun playEchoDistanceCue(
    targetDistance: String,
    isPlayingSound: MutableState<Boolean>,
) {
    try {
        SoundEffects.playEchoDistanceSound(targetDistance)
        delay(1000)
    } finally {
        // Running this in finally clears the flag even if the coroutine is cancelled mid-delay.
        isPlayingSound.setEchoDistancePlaying(false)
    }
}
