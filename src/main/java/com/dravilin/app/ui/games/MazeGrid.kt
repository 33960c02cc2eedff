/*
 * Immutable maze value with row and column counts, passages as a set of Long values, and start and
 * target pairs.
 */
package com.dravilin.app.ui.games

data class MazeGrid(
    val rows: Int,
    val cols: Int,
    val passages: Set<Long>,
    val start: Pair<Int, Int>,
    val target: Pair<Int, Int>,
    val levelTitle: String
)
