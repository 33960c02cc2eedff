package com.dravilin.app.ui.games

import com.dravilin.app.utils.RelaxAudioPlayer

/** A calm sound layer of the relax games and the recorded sample it plays. */
internal enum class CalmTexture(val sample: String) {
    BIRDSONG("bird"),
    CRICKETS("crickets"),
    OWL("owl"),
    FLUTE("flute"),
    SITAR("sitar"),
    PIANO("piano"),
    DRUM("drums")
}

/**
 * Plays calm textures through RelaxAudioPlayer in a group of its own, so release() silences only
 * this mixer's layers when its screen leaves.
 */
class CalmAudioMixer {
    private val group = "calm-mixer-${System.identityHashCode(this)}"

    /** pan runs from -1 (left) to 1 (right); volume from 0 to 1. */
    internal fun play(texture: CalmTexture, volume: Float = 0.7f, pan: Float = 0f) {
        RelaxAudioPlayer.play(texture.sample, volume = volume, pan = pan, durationMillis = 1_800L, group = group)
    }

    fun release() {
        RelaxAudioPlayer.stopGroup(group)
    }
}
