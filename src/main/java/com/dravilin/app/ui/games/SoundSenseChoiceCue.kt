/*
 * Plays a reference pattern at its own step delay, forcing playback only for the moving-footsteps
 * code, and clears the label once playback ends or is cancelled.
 */
package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState

internal suspend fun playSoundSenseChoiceCue(
    reference: SoundReference,
    code: String?,
    tutorialPlayingLabel: MutableState<String?>,
) {
    try {
        playSoundPattern(
            pattern = reference.pattern,
            stepDurationMs = reference.stepDelayMs,
            force = code == "moving-footsteps",
        )
    } finally {
        tutorialPlayingLabel.setSoundSenseChoiceLabel(null)
    }
}
