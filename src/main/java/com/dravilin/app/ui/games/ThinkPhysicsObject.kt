/*
 * Holds one positioned text item with its offset, scale, rotation, colour, font size and
 * visibility and drag flags.
 */
package com.dravilin.app.ui.games

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color

/**
 * Offset, scale and rotation are vars and can change in place; other fields change only through
 * copy.
 */
data class ThinkPhysicsObject(
    val id: String,
    val text: String,
    var offset: Offset,
    var scale: Float = 1f,
    var rotation: Float = 0f,
    val isDraggable: Boolean = true,
    val isVisible: Boolean = true,
    val color: Color = Color.White,
    val fontSize: Int = 24,
    val isDragging: Boolean = false
)
