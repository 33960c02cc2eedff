/*
 * Mixes a soundscape from the tracks in a NatureMixerConfig, which come in three kinds: looping
 * environment recordings on MediaPlayer instances, recorded one-shot samples triggered on a
 * schedule through RelaxAudioPlayer, and synthesized binaural tones streamed to an AudioTrack.
 * play starts a worker thread running runMixer, and play and update swap the volatile config that
 * the worker rereads each chunk. They also resync the looping players on the caller's thread; the
 * worker never touches those players. A session counter ties each worker to one play call, so stop
 * or a restart ends an older worker's loop. Sample triggers are timed from the count of
 * synthesized frames, so they stay aligned with the tone stream.
 */
package com.dravilin.app.utils

import android.content.Context
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.media.MediaPlayer
import com.dravilin.app.R
import kotlin.math.PI
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.sin
import kotlin.math.sqrt

class NatureMusicEngine(context: Context) {
    private val appContext = context.applicationContext
    /**
     * The tag is unique per engine instance and passed with every scheduled sample and to
     * stopGroup, so those calls name only this engine's samples.
     */
    private val mixerGroup = "nature-mixer-${System.identityHashCode(this)}"
    @Volatile private var running = false
    @Volatile private var config: NatureMixerConfig = NatureMixerConfig()
    /**
     * Incremented on every play start and every stop; a worker keeps looping only while this still
     * equals the value it was started with.
     */
    @Volatile private var playbackSession = 0
    private var worker: Thread? = null
    private val environmentResources = mapOf(
        "rain" to R.raw.nature_rain,
        "wind" to R.raw.nature_wind,
        "ocean" to R.raw.nature_ocean,
        "forest" to R.raw.nature_forest
    )
    private val environmentPlayers = mutableMapOf<String, MediaPlayer>()
    /**
     * Together with environmentResources, these sets route each track to the right player; a
     * soundId found in none of them is ignored.
     */
    private val recordedSoundIds = setOf("bird", "cat", "crickets", "owl", "flute", "sitar", "piano", "drums")
    private val brainwaveSoundIds = setOf("delta", "theta", "alpha", "beta", "gamma")
    /**
     * These are reference pitches: a track's frequency divided by this value gives its playback
     * rate, so a flute track at 880 Hz plays at rate 2.
     */
    private val recordedBaseFrequencies = mapOf(
        "bird" to 1250f, "cat" to 420f, "crickets" to 3200f, "owl" to 260f,
        "flute" to 440f, "sitar" to 220f, "piano" to 440f, "drums" to 130.81f
    )

    init { RelaxAudioPlayer.initialize(appContext) }

    fun play(newConfig: NatureMixerConfig) {
        config = newConfig
        // When already running, the new config is already stored, so only the looping players need
        // resyncing; the worker picks up the change on its next chunk.
        if (running) { syncEnvironmentPlayers(newConfig); return }
        running = true
        syncEnvironmentPlayers(newConfig)
        val session = ++playbackSession
        worker = Thread { runMixer(session) }.apply { name = "NatureMusicMixer"; start() }
    }

    /**
     * While stopped, only the config is stored, and looping players are created on the next play.
     */
    fun update(newConfig: NatureMixerConfig) { config = newConfig; if (running) syncEnvironmentPlayers(newConfig) }

    fun stop() {
        running = false
        // After the bump, the old worker's finally block sees a different session and skips its
        // own stopGroup, so a quick restart is not cut off by the old thread.
        playbackSession++
        worker = null
        RelaxAudioPlayer.stopGroup(mixerGroup)
        environmentPlayers.values.forEach { player ->
            try { player.stop() } catch (_: IllegalStateException) { }
            player.release()
        }
        environmentPlayers.clear()
    }

    private fun syncEnvironmentPlayers(current: NatureMixerConfig) {
        // associateBy keeps the last track per soundId, so duplicate environment tracks share one
        // player.
        val active = current.tracks.filter { it.soundId in environmentResources }.associateBy { it.soundId }
        environmentPlayers.keys.minus(active.keys).forEach { removed -> environmentPlayers.remove(removed)?.apply { try { stop() } catch (_: IllegalStateException) { }; release() } }
        active.forEach { (id, track) ->
            val volume = (track.volume * current.masterVolume).coerceIn(0f, 1f)
            val existing = environmentPlayers[id]
            if (existing != null) existing.setVolume(volume, volume)
            else MediaPlayer.create(appContext, environmentResources.getValue(id))?.also { player ->
                player.isLooping = true
                player.setVolume(volume, volume)
                player.start()
                environmentPlayers[id] = player
            }
        }
    }

    private fun runMixer(session: Int) {
        val sampleRate = 22050
        val minBufferBytes = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT)
        // Stereo 16-bit uses 4 bytes per frame, so bytes/4 gives frames; the floor of 512 frames
        // is about 23 ms at 22050 Hz.
        val framesPerChunk = maxOf(512, minBufferBytes / 4)
        val chunk = ShortArray(framesPerChunk * 2)
        // The last triggered step is kept per track id across chunks, so each step fires once.
        val lastPlayedSteps = mutableMapOf<String, Long>()
        var audio: AudioTrack? = null
        try {
            audio = AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, maxOf(minBufferBytes, framesPerChunk * 4), AudioTrack.MODE_STREAM)
            audio.play()
            var sample = 0L
            while (running && playbackSession == session) {
                val current = config
                val allTracks = current.tracks
                // Triggers are checked once per chunk at the chunk's start time, so their timing
                // resolution is one chunk.
                playScheduledSamples(allTracks.filter { it.soundId in recordedSoundIds }, current.masterVolume, sample.toDouble() / sampleRate, lastPlayedSteps)
                val brainwaveTracks = allTracks.filter { it.soundId in brainwaveSoundIds }
                // Tones are scaled by 1/sqrt(count): four tones at master 1 each get 0.5.
                val contributionGain = current.masterVolume / sqrt(max(1, brainwaveTracks.size).toDouble())
                repeat(framesPerChunk) {
                    val seconds = sample.toDouble() / sampleRate
                    var left = 0.0
                    var right = 0.0
                    brainwaveTracks.forEach { track ->
                        val (trackLeft, trackRight) = sampleBrainwaveTrack(track, seconds)
                        left += trackLeft * track.volume
                        right += trackRight * track.volume
                    }
                    val index = it * 2
                    // Clamping makes loud sums clip rather than wrap around in the 16-bit range.
                    chunk[index] = (left * contributionGain * Short.MAX_VALUE).toInt().coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort()
                    chunk[index + 1] = (right * contributionGain * Short.MAX_VALUE).toInt().coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort()
                    sample++
                }
                // The blocking write in stream mode paces the loop to the playback rate.
                audio.write(chunk, 0, chunk.size)
            }
        } catch (error: Exception) {
            error.printStackTrace()
        } finally {
            // Runs on every exit of the current session, including errors, so no scheduled samples
            // from this group outlive the worker. A newer session's samples are left alone.
            if (playbackSession == session) {
                running = false
                RelaxAudioPlayer.stopGroup(mixerGroup)
            }
            // stop can throw if the track never started; release still runs.
            try { audio?.stop() } catch (_: IllegalStateException) { }
            audio?.release()
        }
    }

    private fun playScheduledSamples(tracks: List<NatureMixerTrack>, masterVolume: Float, seconds: Double, lastPlayedSteps: MutableMap<String, Long>) {
        // For example, four sample tracks each get 0.5 of their volume.
        val overlapGain = (1f / sqrt(max(1, tracks.size).toDouble()).toFloat())
        tracks.forEach { track ->
            val scheduled = seconds - track.startOffsetSeconds
            if (scheduled < 0.0) return@forEach
            val interval = track.repeatIntervalSeconds.coerceAtLeast(0.25f)
            // With offset 1 s, interval 2 s and time 5.5 s, scheduled is 4.5 and the step is 2; a
            // sample fires only when the step changes.
            val stepIndex = floor(scheduled / interval).toLong()
            if (lastPlayedSteps[track.id] == stepIndex) return@forEach
            lastPlayedSteps[track.id] = stepIndex
            val pattern = track.notePattern.ifEmpty { listOf(1f) }
            // The pattern cycles: step 5 over three entries uses index 2.
            val pitchMultiplier = pattern[(stepIndex % pattern.size).toInt()]
            val baseFrequency = recordedBaseFrequencies[track.soundId] ?: track.frequency
            // A piano track at 440 Hz with multiplier 1.5 gives 660/440 = 1.5; results outside 0.5
            // to 2 are clamped.
            val frequencyFactor = (track.frequency * pitchMultiplier / baseFrequency).coerceIn(0.5f, 2f)
            val timbreOffset = when (track.soundId) { "bird", "flute", "crickets" -> -0.12f; "owl", "cat", "sitar" -> 0.12f; else -> 0f }
            // stepIndex and 3 cycles through 0 to 3, giving pan nudges of -0.0375, -0.0125, 0.0125
            // and 0.0375.
            val humanOffset = (((stepIndex.toInt() and 3) - 1.5f) * 0.025f)
            val synchronizedDurationMs = (track.noteDurationSeconds * 1000f).toLong().coerceIn(100L, 2500L)
            RelaxAudioPlayer.play(
                soundName = track.soundId,
                volume = (track.volume * masterVolume * overlapGain).coerceIn(0f, 0.82f),
                rate = frequencyFactor,
                pan = (timbreOffset + humanOffset).coerceIn(-0.3f, 0.3f),
                durationMillis = synchronizedDurationMs,
                group = mixerGroup
            )
        }
    }

    // Left channel is a fixed 180 Hz tone, right channel is offset by the track frequency.
    private fun sampleBrainwaveTrack(track: NatureMixerTrack, seconds: Double): Pair<Double, Double> {
        // A track frequency of 10 gives 180 Hz on the left and 190 Hz on the right; the amplitude
        // applies before track volume and gain.
        val beatFrequency = 180.0
        val amplitude = 0.32
        val left = sin(2.0 * PI * beatFrequency * seconds) * amplitude
        val right = sin(2.0 * PI * (track.frequency + beatFrequency) * seconds) * amplitude
        return Pair(left, right)
    }
}
