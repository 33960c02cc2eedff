/*
 * A set of mixer tracks plus one master volume, defaulting to none at 0.7.
 */
package com.dravilin.app.utils

data class NatureMixerConfig(
    val tracks: List<NatureMixerTrack> = emptyList(),
    val masterVolume: Float = 0.7f
)
