/*
 * Describes one creature part: a name, a category, its trait strings and an emoji.
 */
package com.dravilin.app.ui.games

internal data class CreaturePart(
    val name: String,
    val category: String,
    val traits: Set<String>,
    val emoji: String
)
