/*
 * Groups an emoji and a color with an ordered list of text steps.
 */
package com.dravilin.app.ui.games

import androidx.compose.ui.graphics.Color

internal data class LogicDetails(val emoji: String, val color: Color, val steps: List<String>)
