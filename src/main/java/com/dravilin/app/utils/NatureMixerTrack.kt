/*
 * One mixer voice: its volume and frequency, plus the timing of a repeating note pattern. soundId
 * defaults to the id.
 */
package com.dravilin.app.utils

data class NatureMixerTrack(
    val id: String,
    val volume: Float,
    val frequency: Float,
    val repeatIntervalSeconds: Float = 1.0f,
    val noteDurationSeconds: Float = 1.0f,
    val notePattern: List<Float> = listOf(1.0f),
    val startOffsetSeconds: Float = 0f,
    val soundId: String = id
)
