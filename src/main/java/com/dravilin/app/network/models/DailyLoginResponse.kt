/*
 * Describes the reply to a daily login: a message, the XP and bonus XP awarded, the current and
 * longest streak counts, and the refreshed user progress.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

data class DailyLoginResponse(
    @SerializedName("message") val message: String? = null,
    @SerializedName("xpEarned") val xpEarned: Int = 0,
    @SerializedName("bonusXP") val bonusXP: Int = 0,
    @SerializedName("currentStreak") val currentStreak: Int = 0,
    @SerializedName("longestStreak") val longestStreak: Int = 0,
    @SerializedName("updatedProgress") val updatedProgress: UserProgress? = null
)
