/*
 * Immutable record for one level: prompts, answer options, the correct answer, explanation and
 * sound pattern numbers.
 */
package com.dravilin.app.ui.games

internal data class ForestCensusLevelData(
    val level: Int,
    val instruction: String,
    val question: String,
    val options: List<String>,
    val correctAnswer: String,
    val explanation: String,
    val soundPattern: List<Double>
)
