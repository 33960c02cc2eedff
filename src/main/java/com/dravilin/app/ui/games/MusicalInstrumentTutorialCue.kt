/*
 * Plays one instrument solo as a tutorial cue, marking its name as playing and clearing the mark
 * after the returned duration plus a 120 ms margin.
 */
package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState
import com.dravilin.app.utils.ChakraInstrumentAudio
import kotlinx.coroutines.delay

internal suspend fun playMusicalInstrumentTutorialCue(
    instrument: ChakraInstrumentSpec,
    tutorialPlayingName: MutableState<String?>,
) {
    tutorialPlayingName.setMusicalInstrumentTutorialName(instrument.name)
    val duration = ChakraInstrumentAudio.playSolo(instrument.name)
    delay(duration + 120)
    // Clears only if no other instrument took the label meanwhile, so a newer cue's marker
    // survives.
    if (tutorialPlayingName.getMusicalInstrumentTutorialName() == instrument.name) {
        tutorialPlayingName.setMusicalInstrumentTutorialName(null)
    }
}
