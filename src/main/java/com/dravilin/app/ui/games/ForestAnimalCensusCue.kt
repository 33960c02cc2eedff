/*
 * Plays a reference sound pattern at 400 ms per step, then clears the tutorial label, including on
 * cancellation.
 */
package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState

internal suspend fun playForestAnimalCensusCue(
    reference: SoundReference,
    tutorialPlayingLabel: MutableState<String?>,
) {
    try {
        playSoundPattern(reference.pattern, 400)
    } finally {
        tutorialPlayingLabel.setForestAnimalCensusLabel(null)
    }
}
