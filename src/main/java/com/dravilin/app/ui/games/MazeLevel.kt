/*
 * Immutable level value that places start and target as Compose Offsets and obstacles as Rects,
 * alongside a clue and a tool bank of strings.
 */
package com.dravilin.app.ui.games

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect

data class MazeLevel(
    val title: String,
    val clue: String,
    val startPos: Offset,
    val targetPos: Offset,
    val toolBank: List<String>,
    val obstacles: List<Rect>
)
