/*
 * Holds a question's text, its correct answer string and the options offered.
 */
package com.dravilin.app.ui.games

internal data class PalaceQuestionData(
    val questionText: String,
    val correctAnswer: String,
    val options: List<String>
)
