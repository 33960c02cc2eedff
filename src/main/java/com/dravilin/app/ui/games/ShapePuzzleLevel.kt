/*
 * Bundles a level's title, hint, outline points, one point list per slot, and its pieces.
 */
package com.dravilin.app.ui.games

import androidx.compose.ui.geometry.Offset

internal data class ShapePuzzleLevel(
    val title: String,
    val hint: String,
    val outline: List<Offset>,
    val slots: List<List<Offset>>,
    val pieces: List<SubPiece>
)
