/*
 * Holds a card's id, shape name, Compose color and rotation value.
 */
package com.dravilin.app.ui.games

import androidx.compose.ui.graphics.Color

internal data class ShapeCardItem(
    val id: Int,
    val shape: String,
    val color: Color,
    val rotation: Float
)
