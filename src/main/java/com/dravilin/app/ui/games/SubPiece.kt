/*
 * Holds one piece by id, name and Color, with its shape given as a list of Offset vertices.
 */
package com.dravilin.app.ui.games

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color

internal data class SubPiece(
        val id: Int,
        val name: String,
        val color: Color,
        val vertices: List<Offset>
)
