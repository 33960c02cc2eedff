/*
 * One general brain round: instruction, prompt, correct answer, answer options.
 */
package com.dravilin.app.ui.games

internal data class GeneralBrainRound(
    val instruction: String,
    val prompt: String,
    val correctAnswer: String,
    val options: List<String>
)
