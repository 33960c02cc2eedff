/*
 * One garden instrument choice: id, emoji, label, calm texture and color.
 */
package com.dravilin.app.ui.games

import androidx.compose.ui.graphics.Color

internal data class GardenInstrument(
    val id: String,
    val emoji: String,
    val label: String,
    val texture: CalmTexture,
    val color: Color
)
