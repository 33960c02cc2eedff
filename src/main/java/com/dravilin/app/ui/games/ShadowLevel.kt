/*
 * Groups a clue string with the shadow puzzle items of one level.
 */
package com.dravilin.app.ui.games

internal data class ShadowLevel(
    val clue: String,
    val items: List<ShadowPuzzleItem>
)
