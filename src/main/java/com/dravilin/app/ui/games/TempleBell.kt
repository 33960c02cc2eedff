package com.dravilin.app.ui.games

import androidx.compose.ui.graphics.Color

/**
 * Private to this file, so no other file can construct or read it.
 */
private data class TempleBell(val emoji: String, val label: String, val frequency: Double, val color: Color)
