package com.dravilin.app.ui.games

import androidx.compose.ui.geometry.Offset

/**
 * Data-class equality compares every field, so id keeps otherwise identical bubbles distinct.
 */
private data class FloatingBreathBubble(
    val id: Long,
    val origin: Offset,
    val radius: Float,
    val bornAt: Long,
    val hueIndex: Int
)
