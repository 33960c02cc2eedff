/*
 * Immutable record of one bubble: id, center, dp size, creation time, color index.
 */
package com.dravilin.app.ui.games

import androidx.compose.ui.geometry.Offset

internal data class FloatingBreathBubble(
    val id: Long,
    val center: Offset,
    val sizeDp: Float,
    val createdAt: Long,
    val colorIndex: Int
)
