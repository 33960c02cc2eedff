/*
 * Carries the server's response after grading an attempt: score, counts, coin and XP rewards,
 * per-question feedback and optional refreshed progress, with nullable checkpoint and lesson
 * outcome fields.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * Missing numbers read 0 and missing feedback reads as an empty list, while checkpoint and lesson
 * fields stay null, so callers can tell an absent outcome from a false or zero one.
 */
data class QuizAttemptResult(
    @SerializedName("score") val score: Int = 0,
    @SerializedName("correctCount") val correctCount: Int = 0,
    @SerializedName("totalQuestions") val totalQuestions: Int = 0,
    @SerializedName("coinsEarned") val coinsEarned: Int = 0,
    @SerializedName("xpEarned") val xpEarned: Int = 0,
    @SerializedName("feedback") val feedback: List<QuizFeedback> = emptyList(),
    @SerializedName("updatedProgress") val updatedProgress: UserProgress? = null,

    @SerializedName("checkpointPassed") val checkpointPassed: Boolean? = null,
    @SerializedName("checkpointCompleted") val checkpointCompleted: Boolean? = null,
    @SerializedName("checkpointPassScore") val checkpointPassScore: Int? = null,
    @SerializedName("lessonCompleted") val lessonCompleted: Boolean? = null,
    @SerializedName("lessonRewardClaimed") val lessonRewardClaimed: Boolean? = null,
    @SerializedName("lessonId") val lessonId: String? = null,
    @SerializedName("checkpointId") val checkpointId: String? = null,
    @SerializedName("nextCheckpointId") val nextCheckpointId: String? = null,
    @SerializedName("progressPercentage") val progressPercentage: Int? = null
)
