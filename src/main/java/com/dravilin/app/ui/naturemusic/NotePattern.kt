package com.dravilin.app.ui.naturemusic

/**
 * A four-step note pattern: each step multiplies the track's pitch by one of [multipliers], in turn.
 * The steps are the harmonic pitch steps the mixer's layers use (1.122 a whole tone, 1.26 a third,
 * 1.498 a fifth, 2 an octave).
 */
enum class NotePattern(val label: String, val multipliers: List<Float>) {
    STEADY("Steady", listOf(1f, 1f, 1f, 1f)),
    RISING("Rising", listOf(1f, 1.122f, 1.26f, 1.498f)),
    FALLING("Falling", listOf(1.498f, 1.26f, 1.122f, 1f)),
    BAND("Band", listOf(1f, 1.498f, 1.26f, 2f)),
}
