/*
 * Describes one audio track fetched by URL, with the MIME type defaulting to MP3 and a display
 * order for sorting.
 */
package com.dravilin.app.network.models

data class NatureMusicTrack(
    val id: String,
    val title: String,
    val description: String = "",
    val url: String,
    val mimeType: String = "audio/mpeg",
    val durationSeconds: Int = 0,
    val fileSizeBytes: Long = 0,
    val displayOrder: Int = 0
)
