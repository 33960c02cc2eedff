/*
 * Holds the text, position and style of one rule label.
 */
package com.dravilin.app.ui.games

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color

/**
 * Only offset is mutable, and changing it alters equals and hashCode.
 */
internal data class DraggableRuleState(
    val id: String,
    val text: String,
    var offset: Offset,
    val isDraggable: Boolean = true,
    val color: Color = Color.White,
    val fontSize: Int = 24,
    val isMeta: Boolean = false,
    val background: Color = Color.Transparent
)
