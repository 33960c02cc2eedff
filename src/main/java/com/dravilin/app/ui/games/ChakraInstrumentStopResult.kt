/*
 * Gives Compose a DisposableEffect result whose disposal stops ChakraInstrumentAudio when the
 * effect leaves composition.
 */
package com.dravilin.app.ui.games

import androidx.compose.runtime.DisposableEffectResult
import com.dravilin.app.utils.ChakraInstrumentAudio

class ChakraInstrumentStopResult : DisposableEffectResult {
    override fun dispose() {
        ChakraInstrumentAudio.stop()
    }
}
