/*
 * Pairs an instrument with a chakra, adding icon strings, a description and a Compose accent
 * color.
 */
package com.dravilin.app.ui.games

import androidx.compose.ui.graphics.Color

internal data class ChakraInstrumentSpec(val name: String, val chakra: String, val icon: String, val chakraIcon: String, val description: String, val accent: Color)
