/*
 * Holds an item's id, type string, float size and target x/y position.
 */
package com.dravilin.app.ui.games

internal data class ShadowPuzzleItem(
    val id: Int,
    val type: String,
    val sizeDp: Float,
    val targetX: Float,
    val targetY: Float
)
