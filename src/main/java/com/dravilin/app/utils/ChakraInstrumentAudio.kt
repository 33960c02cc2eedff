package com.dravilin.app.utils

/**
 * The instruments of the chakra music games, played from RelaxAudioPlayer's recorded samples.
 * All their streams share one group, so stop() silences every instrument still sounding.
 */
object ChakraInstrumentAudio {
    private const val GROUP = "chakra-instruments"
    private const val SOLO_MILLIS = 1_400L

    // Instrument names as the games show them, to the sample each one plays.
    private val samples = mapOf("Flute" to "flute", "Sitar" to "sitar", "Piano" to "piano", "Drums" to "drums")

    /** Nothing to load here: the samples are loaded once by RelaxAudioPlayer.initialize. */
    fun prepare() {
        stop()
    }

    /** Plays one instrument on its own; returns how long it sounds, in ms (0 if it has no sample). */
    fun playSolo(name: String): Long {
        val sample = samples[name] ?: return 0L
        RelaxAudioPlayer.play(sample, volume = 0.8f, durationMillis = SOLO_MILLIS, group = GROUP)
        return SOLO_MILLIS
    }

    fun stop() {
        RelaxAudioPlayer.stopGroup(GROUP)
    }
}
