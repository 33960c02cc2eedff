/*
 * Reply with an optional message and a booking left as an untyped map.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

data class BookExpertResponse(
    @SerializedName("message") val message: String? = null,
    @SerializedName("booking") val booking: Map<String, Any>? = null
)
