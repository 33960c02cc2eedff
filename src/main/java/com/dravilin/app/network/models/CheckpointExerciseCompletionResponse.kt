/*
 * Carries the server's answer to a finished checkpoint exercise, which Gson reads from JSON using
 * the serialized names.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so JSON keys that are missing leave null, false or zero.
 */
data class CheckpointExerciseCompletionResponse(
    @SerializedName("message") val message: String? = null,
    @SerializedName("lessonId") val lessonId: String? = null,
    @SerializedName("checkpointId") val checkpointId: String? = null,
    @SerializedName("checkpointCompleted") val checkpointCompleted: Boolean = false,
    @SerializedName("coinsEarned") val coinsEarned: Int = 0,
    @SerializedName("progressPercentage") val progressPercentage: Int = 0,
    @SerializedName("nextCheckpointId") val nextCheckpointId: String? = null,
    @SerializedName("updatedProgress") val updatedProgress: UserProgress? = null
)
