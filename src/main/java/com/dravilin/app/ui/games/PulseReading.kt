/*
 * Immutable snapshot of a pulse reading, with defaults for no finger and no bpm.
 */
package com.dravilin.app.ui.games

internal data class PulseReading(
    val fingerDetected: Boolean = false,
    val bpm: Int? = null,
    val quality: Int = 0,
    val calibration: Int = 0,
    val beatCount: Int = 0,
    val waveform: Float = 0f
)
