/*
 * Gson maps a journey status payload with day, score and bonus counters, the season length, global
 * user and target figures, and nested today tasks and prizes. Every parameter has a default, so
 * Kotlin emits a no-arg constructor and any field missing from the JSON keeps its default value.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

data class DevilJourneyStatus(
    @SerializedName("devilDaysCompleted") val devilDaysCompleted: Int = 0,
    @SerializedName("devilTotalScore") val devilTotalScore: Int = 0,
    @SerializedName("devilBonusDays") val devilBonusDays: Int = 0,
    @SerializedName("devilStreakActive") val devilStreakActive: Boolean = true,
    @SerializedName("seasonDays") val seasonDays: Int = 365,
    @SerializedName("globalActiveUsers") val globalActiveUsers: Int = 0,
    @SerializedName("yearlyTarget") val yearlyTarget: Int = 1_000_000,
    @SerializedName("prizeScalePercent") val prizeScalePercent: Float = 0f,
    @SerializedName("todayTasks") val todayTasks: DevilTodayTasks = DevilTodayTasks(),
    @SerializedName("prizes") val prizes: DevilPrizes = DevilPrizes()
)
