/*
 * Error body in which message is typed Any, so Gson keeps whatever JSON type arrives.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

data class ApiError(
    @SerializedName("message") val message: Any,
    @SerializedName("statusCode") val statusCode: Int
)
