package com.dravilin.app.ui.games

import androidx.compose.ui.graphics.Color

/**
 * Internal, so the bells screen and its tap handler share it.
 */
internal data class TempleBell(val emoji: String, val label: String, val frequency: Double, val color: Color)
