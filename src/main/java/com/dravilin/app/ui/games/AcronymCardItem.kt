/*
 * Holds one acronym card: a category, term pairs, the acronym and wrong options.
 */
package com.dravilin.app.ui.games

internal data class AcronymCardItem(
    val category: String,
    val terms: List<Pair<String, String>>,
    val acronym: String,
    val wrongOptions: List<String>,
)
