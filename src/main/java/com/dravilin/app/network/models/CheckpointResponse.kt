/*
 * Gson model for a checkpoint reply, bundling the lesson, the current checkpoint and its status,
 * every checkpoint's status, the neighbouring checkpoint ids, and lesson completion and reward
 * figures.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and keys missing from
 * the JSON keep these values, such as passScore 70.
 */
data class CheckpointResponse(
    @SerializedName("lesson") val lesson: Lesson? = null,
    @SerializedName("checkpoint") val checkpoint: LessonCheckpoint? = null,
    @SerializedName("status") val status: CheckpointStatus? = null,
    @SerializedName("checkpoints") val checkpoints: List<CheckpointStatus>? = null,
    @SerializedName("previousCheckpointId") val previousCheckpointId: String? = null,
    @SerializedName("nextCheckpointId") val nextCheckpointId: String? = null,
    @SerializedName("lessonCompleted") val lessonCompleted: Boolean = false,
    @SerializedName("lessonRewardCoins") val lessonRewardCoins: Int = 0,
    @SerializedName("lessonRewardXP") val lessonRewardXP: Int = 0,
    @SerializedName("passScore") val passScore: Int = 70,
    @SerializedName("exerciseSubmitted") val exerciseSubmitted: Boolean = false
)
