package com.dravilin.app.ui.games

/** One listening prompt with its answer options, tone pattern and explanation. */
internal data class SoundSensePrompt(
    val instruction: String,
    val prompt: String,
    val options: List<String>,
    val correctAnswer: String,
    val tonePattern: List<Double>,
    val explanation: String,
)
