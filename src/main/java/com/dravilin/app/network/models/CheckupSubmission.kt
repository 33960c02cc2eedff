/*
 * Request body for a checkup; Gson by default omits notes when null.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

data class CheckupSubmission(
    @SerializedName("answers") val answers: Map<String, Int>,
    @SerializedName("notes") val notes: String? = null
)
