/*
 * Gson maps one leaderboard row with its rank, an optional user and tier, journey, EQ and IQ
 * scores, games played, and metric, scope, prize bracket and coin reward values.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a field missing from the JSON keeps it: zero for counts, and
 * null for the user, the tier and the strings.
 */
data class DevilLeaderboardEntry(
    @SerializedName("rank") val rank: Int = 0,
    @SerializedName("user") val user: LeaderboardUser? = null,

    @SerializedName("devilDaysCompleted") val devilDaysCompleted: Int = 0,
    @SerializedName("devilTotalScore") val devilTotalScore: Int = 0,
    @SerializedName("eqScore") val eqScore: Int = 0,
    @SerializedName("actualEqScore") val actualEqScore: Int = 0,

    @SerializedName("iqScore") val iqScore: Int = 0,
    @SerializedName("totalGamesPlayed") val totalGamesPlayed: Int = 0,
    @SerializedName("metric") val metric: String? = null,
    @SerializedName("scope") val scope: String? = null,
    @SerializedName("prizeBracket") val prizeBracket: String? = null,
    @SerializedName("rewardCoins") val rewardCoins: Int = 0,
    @SerializedName("tier") val tier: Tier? = null
)
