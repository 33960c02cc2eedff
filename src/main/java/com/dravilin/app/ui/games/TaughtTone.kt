/*
 * Pairs a tone name with a Double frequency and a Color.
 */
package com.dravilin.app.ui.games

import androidx.compose.ui.graphics.Color

internal data class TaughtTone(val name: String, val frequency: Double, val color: Color)
