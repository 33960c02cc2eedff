package com.dravilin.app.ui.games

import androidx.camera.core.ImageProxy
import kotlin.math.sqrt

/**
 * Reads a pulse from camera frames of a fingertip held over the lens and torch
 * (photoplethysmography): each heartbeat pushes blood into the fingertip, which absorbs more light,
 * so the red brightness of the frame dips once per beat. One instance follows one session; frames
 * must come in order, from one thread.
 */
internal class PpgPulseProcessor {
    private class Sample(val timeMs: Long, val red: Double)

    private val samples = ArrayDeque<Sample>()
    private val beatTimes = ArrayDeque<Long>()
    private var fingerSinceMs: Long? = null
    private var beatCount = 0
    // Set once the signal has risen clearly above its trend; the next clear dip is then a beat.
    private var armed = false

    fun analyze(image: ImageProxy): PulseReading {
        val yPlane = image.planes[0]
        val vPlane = image.planes[2]
        var redSum = 0.0
        var crSum = 0.0
        var count = 0
        // The centre half of the frame, every 8th pixel: enough for a mean, cheap per frame.
        for (y in image.height / 4 until image.height * 3 / 4 step 8) {
            for (x in image.width / 4 until image.width * 3 / 4 step 8) {
                val luma = yPlane.buffer.get(y * yPlane.rowStride + x * yPlane.pixelStride).toInt() and 0xFF
                val cr = vPlane.buffer.get(y / 2 * vPlane.rowStride + x / 2 * vPlane.pixelStride).toInt() and 0xFF
                redSum += luma + 1.402 * (cr - 128)
                crSum += cr
                count++
            }
        }
        val red = if (count == 0) 0.0 else redSum / count
        val cr = if (count == 0) 0.0 else crSum / count
        return add(image.imageInfo.timestamp / 1_000_000, red, fingerDetected = red >= FINGER_MIN_RED && cr >= FINGER_MIN_CR)
    }

    /** Takes one frame's mean red brightness at [timeMs]; a frame without the finger starts the session over. */
    fun add(timeMs: Long, red: Double, fingerDetected: Boolean): PulseReading {
        if (!fingerDetected) {
            samples.clear()
            beatTimes.clear()
            fingerSinceMs = null
            armed = false
            return PulseReading(beatCount = beatCount)
        }
        val since = fingerSinceMs ?: timeMs.also { fingerSinceMs = it }
        samples.addLast(Sample(timeMs, red))
        while (samples.first().timeMs < timeMs - WINDOW_MS) samples.removeFirst()

        // The trend (mean of the last second) is taken off, leaving the beat-by-beat wave.
        val recent = samples.filter { it.timeMs >= timeMs - TREND_MS }
        val trend = recent.sumOf { it.red } / recent.size
        val wave = red - trend
        val spread = sqrt(recent.sumOf { (it.red - trend) * (it.red - trend) } / recent.size)
        val threshold = spread * 0.3
        if (wave > threshold) {
            armed = true
        } else if (armed && wave < -threshold && beatTimes.lastOrNull().let { it == null || timeMs - it >= MIN_BEAT_GAP_MS }) {
            armed = false
            beatTimes.addLast(timeMs)
            beatCount++
            while (beatTimes.size > BEATS_KEPT) beatTimes.removeFirst()
        }

        val intervals = beatTimes.zipWithNext { a, b -> (b - a).toDouble() }.filter { it <= MAX_BEAT_GAP_MS }
        val calibration = ((timeMs - since) * 100 / CALIBRATION_MS).toInt().coerceIn(0, 100)
        var quality = 0
        var bpm: Int? = null
        if (intervals.size >= MIN_INTERVALS) {
            val mean = intervals.average()
            val deviation = sqrt(intervals.sumOf { (it - mean) * (it - mean) } / intervals.size)
            // Regular beats give high quality: a 5% spread of the intervals scores 90, 50% or more 0.
            quality = (100 * (1 - 2 * deviation / mean)).toInt().coerceIn(0, 100)
            if (calibration == 100) bpm = (60_000 / intervals.sorted()[intervals.size / 2]).toInt()
        }
        return PulseReading(
            fingerDetected = true,
            bpm = bpm,
            quality = quality,
            calibration = calibration,
            beatCount = beatCount,
            waveform = if (spread == 0.0) 0f else (wave / (2 * spread)).coerceIn(-1.0, 1.0).toFloat()
        )
    }

    private companion object {
        // A fingertip over the lit lens fills the frame with bright, strongly red light.
        const val FINGER_MIN_RED = 90.0
        const val FINGER_MIN_CR = 150.0
        const val WINDOW_MS = 10_000L
        const val TREND_MS = 1_000L
        const val CALIBRATION_MS = 5_000L
        // 200 and 40 beats per minute bound what counts as a pulse.
        const val MIN_BEAT_GAP_MS = 300L
        const val MAX_BEAT_GAP_MS = 1_500.0
        const val BEATS_KEPT = 9
        const val MIN_INTERVALS = 4
    }
}
