/*
 * Warms up chakra instrument audio by delegating to ChakraInstrumentAudio.prepare.
 */
package com.dravilin.app.ui.games

import com.dravilin.app.utils.ChakraInstrumentAudio

internal fun prepareChakraInstrumentAudio() {
    ChakraInstrumentAudio.prepare()
}
