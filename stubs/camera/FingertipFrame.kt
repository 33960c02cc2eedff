// Part of the rear camera stand-in (test side only, never shipped): one YUV_420_888 frame of the
// rear camera with a fingertip over the lens and the torch. The torch's light through the
// fingertip fills the frame with bright red; each heartbeat pushes blood into the fingertip, which
// then lets less light through, so the frame's brightness dips once per beat of a pulse at bpm.
package com.dravilin.stubs.camera

import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.roundToInt

// A small analysis stream; the frame is even, so its size matters only to the app's sampling.
private const val WIDTH = 160
private const val HEIGHT = 120
private const val LUMA = 120
private const val PULSE_DEPTH = 12
// Strong red, little blue: the chroma of light that came through a fingertip.
private const val CB = 96
private const val CR = 176

/** The frame taken at [timestampNs]; [onClose] runs when the analyzer closes it. */
internal fun fingertipFrame(timestampNs: Long, bpm: Int, onClose: () -> Unit): ImageProxy {
    // Beats since the clock's zero: the dip is deepest at each whole beat.
    val beats = timestampNs / 1e9 * bpm / 60
    val luma = LUMA - (PULSE_DEPTH * (1 + cos(2 * PI * beats)) / 2).roundToInt()
    // Y at full size, then U and V at half size each way, one byte a pixel.
    val planes = arrayOf(Plane(luma, WIDTH, HEIGHT), Plane(CB, WIDTH / 2, HEIGHT / 2), Plane(CR, WIDTH / 2, HEIGHT / 2))
    val info = answering<ImageInfo> { if (it == "getTimestamp") timestampNs else null }
    return answering { name ->
        when (name) {
            "getPlanes" -> planes
            "getWidth" -> WIDTH
            "getHeight" -> HEIGHT
            "getImageInfo" -> info
            "close" -> onClose()
            else -> null
        }
    }
}

private class Plane(value: Int, private val width: Int, height: Int) : ImageProxy.PlaneProxy {
    private val bytes = ByteBuffer.wrap(ByteArray(width * height) { value.toByte() })

    override fun getRowStride() = width
    override fun getPixelStride() = 1
    override fun getBuffer(): ByteBuffer = bytes
}

/** An [T] that answers the calls the app makes, by name; any other gets [unanswered]. */
private inline fun <reified T> answering(crossinline answer: (String) -> Any?): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
        answer(method.name) ?: unanswered(method.name)
    } as T

private fun unanswered(name: String): Nothing = throw UnsupportedOperationException("The camera frame stand-in has no $name")
