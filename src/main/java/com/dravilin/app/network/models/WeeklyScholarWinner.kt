package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * One scholar of the week. Missing numbers read as 0, so an unranked entry has rank 0.
 */
data class WeeklyScholarWinner(
    @SerializedName("rank") val rank: Int = 0,
    @SerializedName("username") val username: String? = null,
    @SerializedName("weeklyXP") val weeklyXP: Int = 0,
    @SerializedName("currentStreak") val currentStreak: Int = 0
)
