/*
 * Holds one shape's state: fixed type, colour, size and capability flags, plus mutable placement
 * and appearance.
 */
package com.dravilin.app.ui.games

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color

/**
 * Because the var fields sit in the constructor, changing them also changes what equals and
 * hashCode return.
 */
internal data class DraggableShape(
    val id: Int,
    val type: HiddenShapeType,
    val color: Color,
    val size: Float,
    var position: Offset,
    val isTarget: Boolean = false,
    val isRigid: Boolean = false,
    var isVisible: Boolean = true,
    var rotationAngle: Float = 0f,
    var opacity: Float = 1f,
    val isErasable: Boolean = false,
    val isSplittable: Boolean = false,
    val isRotatable: Boolean = false,
    var scale: Float = 1f
)
