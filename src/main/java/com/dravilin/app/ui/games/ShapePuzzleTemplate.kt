/*
 * Names an outline and its per-slot point lists, with no hint or pieces.
 */
package com.dravilin.app.ui.games

import androidx.compose.ui.geometry.Offset

internal data class ShapePuzzleTemplate(
    val name: String,
    val outline: List<Offset>,
    val slots: List<List<Offset>>
)
