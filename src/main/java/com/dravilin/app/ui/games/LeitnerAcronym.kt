/*
 * An acronym paired with its full form and a list of distractors.
 */
package com.dravilin.app.ui.games

internal data class LeitnerAcronym(
    val acronym: String,
    val fullForm: String,
    val distractors: List<String>
)
