package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Gson uses the no-arg constructor and absent keys keep these
 * values: numbers 0, contentLines empty, everything else null. A null checkpoints list and an empty
 * one both mean the lesson has no checkpoints.
 */
data class Lesson(
    @SerializedName("id") val id: String? = null,
    @SerializedName("slug") val slug: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("category") val category: String? = null,
    @SerializedName("modeId") val modeId: String? = null,
    @SerializedName("displayOrder") val displayOrder: Int = 0,
    @SerializedName("quizId") val quizId: String? = null,
    @SerializedName("gameModeId") val gameModeId: String? = null,
    @SerializedName("checkpoints") val checkpoints: List<LessonCheckpoint>? = null,
    @SerializedName("rewardCoins") val rewardCoins: Int = 0,

    // Unlock gates: the user's EQ XP and streak must reach both.
    @SerializedName("requiredEqXp") val requiredEqXp: Int = 0,
    @SerializedName("requiredStreak") val requiredStreak: Int = 0,

    @SerializedName("exerciseTitle") val exerciseTitle: String? = null,
    @SerializedName("exerciseDescription") val exerciseDescription: String? = null,
    @SerializedName("exerciseRewardCoins") val exerciseRewardCoins: Int = 0,

    @SerializedName("content") val content: String? = null,
    @SerializedName("objective") val objective: String? = null,
    @SerializedName("duration") val duration: String? = null,
    @SerializedName("exercise") val exercise: String? = null,
    @SerializedName("contentLines") val contentLines: List<String> = emptyList()
)
