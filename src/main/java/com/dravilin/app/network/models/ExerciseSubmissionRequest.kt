/*
 * Request body carrying an exercise submission as text, an image URL, or both.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

data class ExerciseSubmissionRequest(
    @SerializedName("submissionText")     val submissionText: String? = null,
    @SerializedName("submissionImageUrl") val submissionImageUrl: String? = null
)
