/*
 * Holds one question's text, its correct answer and the answer options to show.
 */
package com.dravilin.app.ui.games

internal data class ChainQuestionInfo(
    val questionText: String,
    val correctAnswer: String,
    val options: List<String>,
)
