/*
 * Holds one text label with a mutable offset; by default it is draggable, white and size 24.
 */
package com.dravilin.app.ui.games

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color

internal data class DraggableTextState(
    val id: String,
    val text: String,
    var offset: Offset,
    val isDraggable: Boolean = true,
    val color: Color = Color.White,
    val fontSize: Int = 24
)
