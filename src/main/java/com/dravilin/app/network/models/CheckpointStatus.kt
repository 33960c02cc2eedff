/*
 * Gson model for one checkpoint's progress, used by CheckpointResponse both as its single status
 * and as each entry of its checkpoints list.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * With all defaults, an absent key reads as locked, not completed and score 0.
 */
data class CheckpointStatus(
    @SerializedName("checkpointId") val checkpointId: String? = null,
    @SerializedName("quizId") val quizId: String? = null,
    @SerializedName("displayOrder") val displayOrder: Int = 0,
    @SerializedName("isUnlocked") val isUnlocked: Boolean = false,
    @SerializedName("isCompleted") val isCompleted: Boolean = false,
    @SerializedName("score") val score: Int = 0,
    @SerializedName("completedAt") val completedAt: String? = null,
    @SerializedName("lockedReason") val lockedReason: String? = null
)
