/*
 * Carries a user's scores, three coin balances, XP totals, streaks and tier as one Gson-mapped
 * record, with each JSON key pinned by SerializedName.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so absent keys decode as null or 0; dates stay unparsed strings,
 * and currentTier and the nested Tier object are each filled from their own key.
 */
data class UserProgress(
    @SerializedName("id") val id: String? = null,
    @SerializedName("userId") val userId: String? = null,
    @SerializedName("eqScore") val eqScore: Int = 0,
    @SerializedName("eqPoints") val eqPoints: Int = 0,
    @SerializedName("iqScore") val iqScore: Int = 0,
    @SerializedName("greenCoins") val greenCoins: Int = 0,
    @SerializedName("blueCoins") val blueCoins: Int = 0,
    @SerializedName("yellowCoins") val yellowCoins: Int = 0,
    @SerializedName("totalGamesPlayed") val totalGamesPlayed: Int = 0,
    @SerializedName("totalXP") val totalXP: Int = 0,
    @SerializedName("weeklyXP") val weeklyXP: Int = 0,
    @SerializedName("monthlyXP") val monthlyXP: Int = 0,
    @SerializedName("currentStreak") val currentStreak: Int = 0,
    @SerializedName("longestStreak") val longestStreak: Int = 0,
    @SerializedName("lastLoginDate") val lastLoginDate: String? = null,
    @SerializedName("currentTier") val currentTier: String? = null,
    @SerializedName("tier") val tier: Tier? = null
)
