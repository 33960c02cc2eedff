/*
 * Feeds PpgPulseProcessor synthetic fingertip camera frames and checks its finger detection,
 * calibration and pulse estimate. frame builds an ImageProxy with a 32×32 luma plane and two 16×16
 * chroma planes, each filled with one value. finger produces 30 frames a second whose luma follows
 * a sine at the given bpm, passing them to analyze in time order and returning every result. The
 * processor keeps state between calls: a dark frame with neutral chroma clears the reading, and
 * calibration starts over.
 */
package com.dravilin.app.ui.games

import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import kotlin.math.PI
import kotlin.math.sin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The pulse reading of Pulse Focus, from made-up 30 fps camera frames of a fingertip. */
class PpgPulseProcessorTest {
    /**
     * Each call on interface T is answered from the method name alone, with its arguments ignored.
     */
    private inline fun <reified T> fake(crossinline answer: (String) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ -> answer(method.name) } as T

    /** A 32×32 YUV frame of even brightness [luma] and red chroma [cr], taken at [timeMs]. */
    private fun frame(timeMs: Long, luma: Int, cr: Int): ImageProxy {
        // The row stride equals the width; any other getter, such as pixel stride, answers 1.
        fun plane(value: Int, size: Int) = fake<ImageProxy.PlaneProxy> { name ->
            when (name) {
                "getBuffer" -> ByteBuffer.wrap(ByteArray(size * size) { value.toByte() })
                "getRowStride" -> size
                else -> 1
            }
        }
        // The planes are ordered Y, U, V: U stays at a neutral 128 and V carries the red chroma.
        val planes = arrayOf(plane(luma, 32), plane(128, 16), plane(cr, 16))
        // ImageInfo timestamps are in nanoseconds.
        val info = fake<ImageInfo> { if (it == "getTimestamp") timeMs * 1_000_000 else null }
        return fake { name -> when (name) { "getPlanes" -> planes; "getWidth", "getHeight" -> 32; "getImageInfo" -> info; else -> null } }
    }

    /** [seconds] of frames whose brightness dips [bpm] times a minute. */
    private fun PpgPulseProcessor.finger(seconds: Int, bpm: Int, startMs: Long = 0) =
        (0 until seconds * 30).map { i ->
            val t = startMs + i * 1000L / 30
            // t is whole milliseconds, so i = 1 gives 33. Luma swings between 94 and 106; at 72
            // bpm it makes 1.2 cycles a second.
            analyze(frame(t, luma = (100 + 6 * sin(2 * PI * bpm / 60.0 * t / 1000)).toInt(), cr = 170))
        }

    @Test
    fun aSteadyFingertipGivesItsPulseAfterCalibration() {
        // 360 frames at 72 bpm hold about 14.4 beats, hence the range 13..15 below.
        val readings = PpgPulseProcessor().finger(seconds = 12, bpm = 72)
        assertTrue(readings.all { it.fingerDetected })
        // Still calibrating during the first five seconds.
        assertNull(readings[4 * 30].bpm)
        // Frame 60 is the 2 s mark, where calibration reads 40.
        assertEquals(40, readings[2 * 30].calibration)
        val last = readings.last()
        assertTrue("bpm ${last.bpm}", last.bpm!! in 70..74)
        assertTrue("quality ${last.quality}", last.quality >= 80)
        assertTrue("beats ${last.beatCount}", last.beatCount in 13..15)
    }

    @Test
    fun liftingTheFingerStartsOver() {
        val processor = PpgPulseProcessor()
        processor.finger(seconds = 8, bpm = 60)
        // This frame is far darker than the finger frames, and its red chroma is neutral.
        val lifted = processor.analyze(frame(8_000, luma = 40, cr = 128))
        assertEquals(false, lifted.fingerDetected)
        assertNull(lifted.bpm)
        // Two seconds of frames after the lift leave calibration below 100 and give no bpm yet.
        val again = processor.finger(seconds = 2, bpm = 60, startMs = 8_100).last()
        assertNull(again.bpm)
        assertTrue(again.calibration < 100)
    }
}
