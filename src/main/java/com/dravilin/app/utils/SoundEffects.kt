/*
 * Synthesizes short mono 16-bit PCM cues at 44100 Hz and plays each one through its own
 * static-mode AudioTrack, while animal samples and forest ambience are handed to RelaxAudioPlayer.
 * Each generator fills a ShortArray from sine or noise formulas shaped by an envelope. Most
 * generators then pass the array to playTrack, which creates the track, writes the clip, plays it,
 * sleeps for its length and releases it. The coin and XP cues do the same steps inline. No state
 * is kept between calls, and every call starts its own thread, so overlapping calls play at the
 * same time on separate tracks.
 */
package com.dravilin.app.utils

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import kotlin.math.exp
import kotlin.math.sin
import kotlin.random.Random

object SoundEffects {

    /**
     * The frequency is held constant, so this cue is a steady pitch shaped only by playAnimalCue's
     * half-sine contour, with amplitudeAt left at its default of 1.0.
     */
    fun playGameTone(frequencyHz: Double, durationSeconds: Double = 0.34) {
        playAnimalCue(
            durationSeconds = durationSeconds,
            frequencyAt = { frequencyHz }
        )
    }

    /**
     * The base pitch is clamped to 80..600 Hz and glides down to 60% of itself by the end. For
     * example, 200 Hz falls toward 120 Hz over the 0.28 s default.
     */
    fun playFootstepTone(frequencyHz: Double, durationSeconds: Double = 0.28) {
        Thread {
            val sampleRate = 44100
            val totalSamples = (sampleRate * durationSeconds).toInt()
            val samples = ShortArray(totalSamples)
            val base = frequencyHz.coerceIn(80.0, 600.0)
            var thudPhase = 0.0

            for (i in 0 until totalSamples) {
                val progress = i.toDouble() / totalSamples
                val glide = base * (1.0 - 0.4 * progress)
                // Phase is accumulated per sample instead of computing sin(2πft), so the gliding
                // frequency does not cause jumps in the waveform.
                thudPhase += 2.0 * Math.PI * glide / sampleRate
                val thud = sin(thudPhase) * exp(-18.0 * progress)
                // White noise in -1..1 that decays with exp(-12p) and is further tapered by (1 -
                // p), giving a short gritty attack under the decaying thud.
                val crunch = (Random.nextDouble() * 2.0 - 1.0) * exp(-12.0 * progress) * (1.0 - progress)
                // 1 - p² stays near full early on and reaches 0 at the last sample, so the clip
                // ends silent.
                val envelope = 1.0 - progress * progress
                val value = (thud * 0.55 + crunch * 0.45) * envelope
                samples[i] = (value * Short.MAX_VALUE * 0.45).toInt().coerceIn(-32768, 32767).toShort()
            }
            // The buffer holds at least totalSamples * 2 bytes, because each 16-bit sample takes
            // two bytes and a static track must hold the whole clip. The sleep adds 30 ms beyond
            // the clip length.
            playTrack(samples, totalSamples, AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT).coerceAtLeast(totalSamples * 2), (durationSeconds * 1000).toLong() + 30)
        }.start()
    }

    fun playEchoDistanceSound(distanceCategory: String) {
        // Matching ignores case and surrounding spaces. Unknown categories get volume 0.5 and one
        // echo.
        val (volumeMultiplier, echoCount) = when (distanceCategory.lowercase().trim()) {
            "very near", "verynear" -> Pair(1.0f, 0)
            "near" -> Pair(0.75f, 1)
            "medium" -> Pair(0.45f, 2)
            "far" -> Pair(0.2f, 3)
            else -> Pair(0.5f, 1)
        }

        Thread {
            val sampleRate = 44100
            // Each echo adds 0.15 s. For example, "far" has 3 echoes and lasts 0.35 + 0.45 = 0.8
            // s.
            val duration = 0.35 + (echoCount * 0.15)
            val totalSamples = (sampleRate * duration).toInt()
            val samples = ShortArray(totalSamples)

            for (i in 0 until totalSamples) {
                val t = i.toDouble() / sampleRate

                var frequency = 440.0

                // The main ping sounds only in the first 0.35 s. Its exp(-5v)·sin(πv) envelope is
                // zero at both ends of that window.
                var sample = if (t < 0.35) {
                    val v = (t / 0.35)
                    val tone = (sin(2.0 * Math.PI * frequency * t) + 0.2 * sin(4.0 * Math.PI * frequency * t))
                    tone * exp(-5.0 * v) * sin(Math.PI * v) * volumeMultiplier
                } else 0.0

                // Echo k starts at k·0.15 s, lasts 0.25 s and has gain 0.3/(k+1), which gives
                // 0.15, 0.1 and 0.075 for echoes 1 to 3. With "far", the last echo ends at 0.7 s,
                // inside the 0.8 s clip.
                for (echo in 1..echoCount) {
                    val echoStart = echo * 0.15
                    val echoDur = 0.25
                    if (t > echoStart && t < echoStart + echoDur) {
                        val echoProgress = (t - echoStart) / echoDur
                        val decayFactor = 0.3 / (echo + 1)
                        sample += sin(2.0 * Math.PI * frequency * (t - echoStart)) * exp(-7.0 * echoProgress) * decayFactor * volumeMultiplier
                    }
                }

                // The summed ping and echoes are clipped to ±1, then scaled to 24000, so the peak
                // stays below Short.MAX_VALUE.
                samples[i] = (sample.coerceIn(-1.0, 1.0) * 24000.0).toInt().coerceIn(-32768, 32767).toShort()
            }

            playTrack(samples, totalSamples, AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT).coerceAtLeast(totalSamples * 2), (duration * 1000).toLong() + 30)
        }.start()
    }

    // Nature ambience
    fun startNatureAmbience(durationSeconds: Int) {
        // Starting and stopping are both delegated, and this object keeps no ambience state of its
        // own.
        RelaxAudioPlayer.startForestAmbience(durationSeconds)
    }

    fun stopNatureAmbience() {
        RelaxAudioPlayer.stopForestAmbience()
    }

    // Sample playback delegated to RelaxAudioPlayer
    fun playBirdSound(): Boolean = RelaxAudioPlayer.play("bird", 0.72f, durationMillis = 700)
    fun playCatSound(): Boolean = RelaxAudioPlayer.play("cat", 0.68f, durationMillis = 950)
    fun playDogSound(): Boolean = RelaxAudioPlayer.play("dog", 0.70f, durationMillis = 380)
    fun playOwlSound(): Boolean = RelaxAudioPlayer.play("owl", 0.70f, durationMillis = 1100)
    fun playCricketSound(): Boolean = RelaxAudioPlayer.play("crickets", 0.62f, durationMillis = 780)

    /**
     * Water and wind reuse the steady-tone generator at fixed pitches of 0.4 s each.
     */
    fun playWaterSound() = playGameTone(260.0, 0.4)
    fun playWindSound() = playGameTone(180.0, 0.4)

    fun playAnimalSoundByName(name: String) {
        // Any name not listed falls back to the bird sample. The Boolean results of the play calls
        // are discarded.
        when (name.lowercase().trim()) {
            "dog" -> playDogSound()
            "cat" -> playCatSound()
            "bird" -> playBirdSound()
            "owl" -> playOwlSound()
            "cricket", "crickets" -> playCricketSound()
            else -> playBirdSound() // fallback
        }
    }

    fun playSimultaneousAnimalCrowd(animals: List<String>) {
        // One play call is made per entry, back to back, without waiting for any to finish. An
        // empty list plays nothing.
        animals.forEach { animal ->
            playAnimalSoundByName(animal)
        }
    }

    /**
     * The two lambdas receive progress from 0 up to just under 1. amplitudeAt is clamped to 0..1.
     * The contour sin(πp) starts at 0, peaks at mid-clip and returns toward 0.
     */
    private fun playAnimalCue(
        durationSeconds: Double,
        amplitudeAt: (Double) -> Double = { 1.0 },
        frequencyAt: (Double) -> Double
    ) {
        Thread {
            val sampleRate = 44100
            val totalSamples = (sampleRate * durationSeconds).toInt()
            val samples = ShortArray(totalSamples)
            var phase = 0.0

            for (i in 0 until totalSamples) {
                val progress = i.toDouble() / totalSamples.toDouble()
                val frequency = frequencyAt(progress)
                phase += 2.0 * Math.PI * frequency / sampleRate
                val contour = sin(Math.PI * progress).coerceAtLeast(0.0)
                val harmonic = sin(phase) + 0.22 * sin(2.0 * phase)
                val value = harmonic * contour * amplitudeAt(progress).coerceIn(0.0, 1.0)
                // The harmonic sum peaks at about 1.22, so scaling by 0.32 keeps the output near
                // 39% of full scale.
                samples[i] = (value * Short.MAX_VALUE * 0.32).toInt().coerceIn(-32768, 32767).toShort()
            }

            val minBufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)
            playTrack(samples, totalSamples, minBufferSize.coerceAtLeast(totalSamples * 2), (durationSeconds * 1000).toLong() + 30)
        }.start()
    }

    fun playBubblePopSound() {
        // The sweep falls from 1100 Hz to 250 Hz over 0.12 s, which is 5292 samples, with light
        // noise crackle. The exp(-7p) envelope has dropped below 0.001 by the end.
        Thread {
            val sampleRate = 44100
            val durationSeconds = 0.12
            val totalSamples = (sampleRate * durationSeconds).toInt()
            val samples = ShortArray(totalSamples)
            var phase = 0.0

            for (i in 0 until totalSamples) {
                val progress = i.toDouble() / totalSamples.toDouble()
                val frequency = 1100.0 - 850.0 * progress
                phase += 2.0 * Math.PI * frequency / sampleRate
                val pop = sin(phase)
                val crackle = (Random.nextDouble() * 2.0 - 1.0) * 0.22
                val envelope = exp(-7.0 * progress)
                samples[i] = ((pop * 0.78 + crackle) * envelope * Short.MAX_VALUE * 0.38).toInt()
                    .coerceIn(-32768, 32767)
                    .toShort()
            }

            val minBufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)
            // The fixed 150 ms sleep covers the 120 ms clip with 30 ms to spare.
            playTrack(samples, totalSamples, minBufferSize.coerceAtLeast(totalSamples * 2), 150)
        }.start()
    }

    /**
     * Inhale rises 392→523.25 Hz over 3 s, hold stays at 440 Hz for 6 s, and exhale falls
     * 523.25→349.23 Hz over 4 s.
     */
    fun playInhaleSound() = playBreathingCue(392.0, 523.25, durationSeconds = 3.0)
    fun playHoldSound() = playBreathingCue(440.0, 440.0, durationSeconds = 6.0)
    fun playExhaleSound() = playBreathingCue(523.25, 349.23, durationSeconds = 4.0)

    private fun playBreathingCue(startFrequency: Double, endFrequency: Double, durationSeconds: Double) {
        Thread {
            val sampleRate = 44100
            val totalSamples = (sampleRate * durationSeconds).toInt()
            val samples = ShortArray(totalSamples)
            var phase = 0.0

            for (i in 0 until totalSamples) {
                val progress = i.toDouble() / totalSamples.toDouble()
                // Frequency moves linearly with progress, and the accumulated phase keeps the
                // sweep continuous.
                val frequency = startFrequency + (endFrequency - startFrequency) * progress
                phase += 2.0 * Math.PI * frequency / sampleRate
                // Linear fade in and out over the first and last 5292 samples
                val fade = when {
                    // 5292 samples is 0.12 s. The last sample gets a fade of 0. In clips shorter
                    // than 10584 samples the fade-in branch wins first, so the fade-out starts
                    // only after it.
                    i < 5292 -> i / 5292.0
                    i < totalSamples - 5292 -> 1.0
                    else -> (totalSamples - i - 1) / 5292.0
                }
                val amplitude = 0.13
                val value = sin(phase) * fade.coerceIn(0.0, 1.0) * Short.MAX_VALUE * amplitude
                // This line has no clamp. The 0.13 amplitude keeps the values well inside the
                // Short range.
                samples[i] = value.toInt().toShort()
            }

            val minBufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)
            // The margin here is 50 ms, so the track is released only after the clip has played.
            playTrack(samples, totalSamples, minBufferSize.coerceAtLeast(totalSamples * 2), (durationSeconds * 1000).toLong() + 50)
        }.start()
    }

    /**
     * Two notes are written back to back: a first note of 0.07 s (3087 samples), then a second
     * note of 0.2 s that starts right after it.
     */
    fun playCoinSound() {
        Thread {
            val sampleRate = 44100
            val durationSeconds = 0.27
            val totalSamples = (sampleRate * durationSeconds).toInt()
            val samples = ShortArray(totalSamples)

            val firstTone = 987.77
            val durationFirst = 0.07
            for (i in 0 until (sampleRate * durationFirst).toInt()) {
                val t = i / sampleRate.toDouble()
                val v = sin(2.0 * Math.PI * firstTone * t)
                // A 100-sample ramp-in and a 500-sample ramp-out stop the note from starting or
                // ending on a sudden jump.
                val fadeInFirst = if (i < 100) i / 100f else 1f
                val fadeOutFirst = if (i > (sampleRate * durationFirst).toInt() - 500) ((sampleRate * durationFirst).toInt() - i) / 500f else 1f
                samples[i] = (v * Short.MAX_VALUE * 0.3 * fadeInFirst * fadeOutFirst).toInt().toShort()
            }

            val secondTone = 1318.51
            val durationSecond = 0.2
            val offsetSecond = (sampleRate * durationFirst).toInt()
            for (i in 0 until (sampleRate * durationSecond).toInt()) {
                val t = i / sampleRate.toDouble()
                val v = sin(2.0 * Math.PI * secondTone * t)
                val fadeInSecond = if (i < 200) i / 200f else 1f
                val fadeOutSecond = if (i > (sampleRate * durationSecond).toInt() - 800) ((sampleRate * durationSecond).toInt() - i) / 800f else 1f
                // offsetSecond places the second note directly after the first. Its t restarts at
                // 0, so it begins at zero phase.
                samples[offsetSecond + i] = (v * Short.MAX_VALUE * 0.4 * fadeInSecond * fadeOutSecond).toInt().toShort()
            }

            // The track is built here rather than in playTrack. Any exception from construction,
            // writing or playing is printed, and finally releases a track once it exists.
            try {
                val minBufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)
                val audioTrack = AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    sampleRate,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    minBufferSize.coerceAtLeast(totalSamples * 2),
                    AudioTrack.MODE_STATIC
                )
                try {
                    audioTrack.write(samples, 0, totalSamples)
                    audioTrack.play()
                    // The sleep waits 100 ms past the clip length before stopping.
                    Thread.sleep((durationSeconds * 1000).toLong() + 100)
                    audioTrack.stop()
                } finally {
                    audioTrack.release()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()
    }

    /**
     * Four rising notes are each given an equal share of 0.32 s, which is 3528 samples per note.
     */
    fun playXpSound() {
        Thread {
            val sampleRate = 44100
            val durationSeconds = 0.32
            val totalSamples = (sampleRate * durationSeconds).toInt()
            val samples = ShortArray(totalSamples)
            val notes = doubleArrayOf(523.25, 659.25, 783.99, 1046.50)
            val noteSamples = (sampleRate * (durationSeconds / notes.size)).toInt()

            for (noteIndex in notes.indices) {
                val frequency = notes[noteIndex]
                // Each note is written at its own slice of the array. Its t restarts at 0, so
                // every note begins at zero phase.
                val startOffset = noteIndex * noteSamples
                for (i in 0 until noteSamples) {
                    val t = i / sampleRate.toDouble()
                    val v = sin(2.0 * Math.PI * frequency * t)
                    val fade = when {
                        i < 100 -> i / 100f
                        // Over the last 400 samples the fade falls linearly, reaching 1/400 at the
                        // final sample.
                        i > noteSamples - 400 -> (noteSamples - i) / 400f
                        else -> 1f
                    }
                    samples[startOffset + i] = (v * Short.MAX_VALUE * 0.35 * fade).toInt().toShort()
                }
            }

            try {
                val minBufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)
                val audioTrack = AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    sampleRate,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    minBufferSize.coerceAtLeast(totalSamples * 2),
                    AudioTrack.MODE_STATIC
                )
                try {
                    audioTrack.write(samples, 0, totalSamples)
                    audioTrack.play()
                    Thread.sleep((durationSeconds * 1000).toLong() + 100)
                    audioTrack.stop()
                } finally {
                    audioTrack.release()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()
    }

    /**
     * The error cue is a short, low 180 Hz steady tone lasting 0.2 s.
     */
    fun playErrorSound() = playGameTone(180.0, 0.2)

    /**
     * Runs on the caller's thread, and every caller here is a background thread. If construction
     * fails, the error is printed and the method returns without playing.
     */
    private fun playTrack(samples: ShortArray, totalSamples: Int, minBufferSize: Int, sleepMs: Long) {
        val audioTrack = try {
            AudioTrack(
                AudioManager.STREAM_MUSIC,
                44100,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                minBufferSize,
                AudioTrack.MODE_STATIC
            )
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        try {
            audioTrack.write(samples, 0, totalSamples)
            audioTrack.play()
            // Blocking keeps the track alive until the clip has played, because the release in
            // finally would otherwise cut playback short.
            Thread.sleep(sleepMs)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // stop is wrapped because it can throw IllegalStateException on a track that is not
            // initialized. release still runs in every case.
            try { audioTrack.stop() } catch (e: IllegalStateException) { }
            audioTrack.release()
        }
    }
}
