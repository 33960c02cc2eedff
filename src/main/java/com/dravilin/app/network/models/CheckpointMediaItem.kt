/*
 * Describes one media entry attached to a checkpoint, which Gson builds from JSON keys matching
 * each field.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * displayOrder falls back to 0 when it is absent.
 */
data class CheckpointMediaItem(
    @SerializedName("id") val id: String? = null,
    @SerializedName("checkpointId") val checkpointId: String? = null,
    @SerializedName("mediaType") val mediaType: String? = null,
    @SerializedName("url") val url: String? = null,
    @SerializedName("caption") val caption: String? = null,
    @SerializedName("displayOrder") val displayOrder: Int = 0
)
