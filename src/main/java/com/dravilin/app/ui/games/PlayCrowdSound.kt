package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState
import com.dravilin.app.utils.SoundEffects
import kotlinx.coroutines.delay

internal suspend fun playCrowdSound(roundData: VoiceInTheCrowdRound, isPlayingCrowd: MutableState<Boolean>) {
    try {
        SoundEffects.playSimultaneousAnimalCrowd(roundData.activeAnimals)
        // Keep the flag set while the crowd plays, then clear it
        delay(1200)
    } finally {
        // Runs even if the coroutine is cancelled mid-delay, so the flag never stays stuck on.
        isPlayingCrowd.value = false
    }
}
