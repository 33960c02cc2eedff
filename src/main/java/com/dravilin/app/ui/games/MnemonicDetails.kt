/*
 * Immutable value pairing an emoji and a Compose Color with an ordered list of step strings.
 */
package com.dravilin.app.ui.games

import androidx.compose.ui.graphics.Color

data class MnemonicDetails(val emoji: String, val color: Color, val steps: List<String>)
