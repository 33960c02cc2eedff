package com.dravilin.app.ui.games

/** A reference sound: its name, a short description, a tone pattern and the delay between its steps. */
internal data class SoundReference(
    val label: String,
    val description: String,
    val pattern: List<Double>,
    val stepDelayMs: Long = 420,
)
