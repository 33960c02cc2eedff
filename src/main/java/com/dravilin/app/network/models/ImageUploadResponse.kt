package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * url is null when the reply leaves it out; callers treat a null or blank url as a failed upload.
 */
data class ImageUploadResponse(
    @SerializedName("url") val url: String? = null
)
