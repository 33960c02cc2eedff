/*
 * Gson-mapped summary of progress through one lesson's checkpoints: per-checkpoint statuses,
 * completed and total counts, a percentage, a completion flag and the lesson's coin and XP
 * rewards.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * Numbers absent from the JSON default to 0 and passScore to 70; the class only holds values and
 * does not derive the percentage from the two counts.
 */
data class LessonCheckpointProgressResponse(
    @SerializedName("lessonId")
    val lessonId: String? = null,
    
    @SerializedName("checkpoints")
    val checkpoints: List<CheckpointStatus>? = null,
    
    @SerializedName("completedCount")
    val completedCount: Int = 0,
    
    @SerializedName("totalCheckpoints")
    val totalCheckpoints: Int = 0,
    
    @SerializedName("progressPercentage")
    val progressPercentage: Int = 0,
    
    @SerializedName("lessonCompleted")
    val lessonCompleted: Boolean = false,
    
    @SerializedName("lessonRewardCoins")
    val lessonRewardCoins: Int = 0,
    
    @SerializedName("lessonRewardXP")
    val lessonRewardXP: Int = 0,
    
    @SerializedName("passScore")
    val passScore: Int = 70
)
