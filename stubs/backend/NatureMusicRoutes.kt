// Backend replacement (test side only, never shipped): the recorded nature music: the track list
// from the seed's "natureMusic" table, and each track's audio, a tone of the track's toneHz and
// durationSeconds synthesised as a 16-bit mono WAV file.
package com.dravilin.stubs.backend

import com.google.gson.JsonObject
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.sin

private const val SAMPLE_RATE = 8000
private const val WAV_HEADER_BYTES = 44

fun Router.natureMusicRoutes() {
    // The app sorts by displayOrder; the table keeps its own order. URLs are relative to the origin.
    route("GET", "public/nature-music") { call ->
        call.store.table("natureMusic").map { track ->
            mapOf(
                "id" to track.str("id"),
                "title" to track.str("title"),
                "description" to track.str("description"),
                "url" to "/api/public/nature-music/${track.str("id")}/audio",
                "mimeType" to "audio/wav",
                "durationSeconds" to track.int("durationSeconds"),
                "fileSizeBytes" to WAV_HEADER_BYTES + dataBytes(track),
                "displayOrder" to track.int("displayOrder"),
            )
        }
    }
    route("GET", "public/nature-music/{trackId}/audio") { call ->
        val track = call.store.table("natureMusic").find { it.str("id") == call.params["trackId"] }
            ?: throw ApiException(404, "Track not found")
        FileReply("audio/wav", wav(track))
    }
}

private fun dataBytes(track: JsonObject): Int = SAMPLE_RATE * track.int("durationSeconds") * 2

private fun wav(track: JsonObject): ByteArray {
    val size = dataBytes(track)
    val wav = ByteBuffer.allocate(WAV_HEADER_BYTES + size).order(ByteOrder.LITTLE_ENDIAN)
    wav.put("RIFF".toByteArray()).putInt(WAV_HEADER_BYTES - 8 + size).put("WAVE".toByteArray())
    // PCM, one channel, 16 bits: two bytes a frame.
    wav.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
        .putShort(2).putShort(16)
    wav.put("data".toByteArray()).putInt(size)
    for (i in 0 until size / 2) {
        wav.putShort((sin(2 * PI * track.int("toneHz") * i / SAMPLE_RATE) * 0.3 * Short.MAX_VALUE).toInt().toShort())
    }
    return wav.array()
}
