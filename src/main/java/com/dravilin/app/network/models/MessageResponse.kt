package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/** Generic `{ message }` response shape, optionally with an expiry in seconds. */
data class MessageResponse(
    @SerializedName("message") val message: String,
    @SerializedName("expiresInSeconds") val expiresInSeconds: Int? = null,
)
