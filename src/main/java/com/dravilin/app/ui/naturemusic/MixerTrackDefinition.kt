/*
 * Describes one mixer track: its id, title, category, and its default volume, frequency and timing
 * values.
 */
package com.dravilin.app.ui.naturemusic

/**
 * Only id, title, category, volume and frequency must be given; the rest have defaults.
 */
internal data class MixerTrackDefinition(
    val id: String,
    val title: String,
    val category: MixerCategory,
    val defaultVolume: Float,
    val defaultFrequency: Float,
    val frequencyRange: ClosedFloatingPointRange<Float>? = null,
    val frequencyLabel: String = "Pitch",
    val defaultRepeatSeconds: Float = 1f,
    val defaultNoteDurationSeconds: Float = 0.5f,
)
