/*
 * Describes one escape level by its mechanic; emoji, items and comboSolution default to empty.
 */
package com.dravilin.app.ui.games

data class EscapeLevel(
    val title: String,
    val question: String,
    val mechanic: EscapeMechanic,
    val mainEmoji: String = "",
    val items: List<String> = emptyList(),
    val comboSolution: List<String> = emptyList()
)
