package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState
import com.dravilin.app.utils.SoundEffects
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Switches to WAITING and, after a random delay, to READY unless the player tapped too early.
private fun startWait(
    scope: kotlinx.coroutines.CoroutineScope,
    reactionSpeedStatus: MutableState<String>,
    reactionSpeedStatusText: MutableState<String>,
    reactionSpeedStartTime: MutableState<Long>
) {
    reactionSpeedStatus.value = "WAITING"
    reactionSpeedStatusText.value = "Wait for GREEN..."

    scope.launch {
        // The upper bound is exclusive, so the wait lasts 1500 to 3999 ms.
        val randomDelay = kotlin.random.Random.nextLong(1500, 4000)
        delay(randomDelay)
        // An early tap switches the status to IDLE, so when this delay ends the check fails and
        // the round does not turn READY.
        if (reactionSpeedStatus.value == "WAITING") { // If user didn't cheat
            reactionSpeedStatus.value = "READY"
            reactionSpeedStartTime.value = System.currentTimeMillis()
            reactionSpeedStatusText.value = "TAP NOW!"
        }
    }
}

private fun handleTap(
    reactionSpeedStatus: MutableState<String>,
    reactionSpeedStatusText: MutableState<String>,
    reactionSpeedStartTime: MutableState<Long>,
    reactionSpeedBestTime: MutableState<Long>,
    reactionSpeedScore: MutableState<Int>
) {
    if (reactionSpeedStatus.value == "WAITING") {
        reactionSpeedStatus.value = "IDLE"
        reactionSpeedStatusText.value = "Too early! Wait for green."
    } else if (reactionSpeedStatus.value == "READY") {
        // For example, 230 ms scores 270, and any reaction of 490 ms or more scores 10.
        val endTime = System.currentTimeMillis()
        val duration = endTime - reactionSpeedStartTime.value
        reactionSpeedBestTime.value = duration
        reactionSpeedStatus.value = "FINISHED"
        
        // Score: 500 minus the reaction time in ms, at least 10.
        reactionSpeedScore.value = (500L - duration).coerceAtLeast(10L).toInt()
        SoundEffects.playCoinSound()
        reactionSpeedStatusText.value = "Reaction Time: $duration ms! Score: ${reactionSpeedScore.value}"
    }
}

// Seconds allowed per question, shorter at higher levels.
private fun mathRapidTimeLimitSeconds(level: Int): Int = when {
    // Levels 1 to 5 get 15 s, 6 to 10 get 10 s, and above 10 get 5 s. Zero or negative levels also
    // get 15 s.
    level <= 5 -> 15
    level <= 10 -> 10
    else -> 5
}
