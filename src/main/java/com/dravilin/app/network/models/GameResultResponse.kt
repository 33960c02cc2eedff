/*
 * Server reply after submitting a game result, bundling the stored result, updated progress and
 * earnings.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * Missing keys keep the defaults, so earnings read 0 and dailyLimitReached reads false.
 */
data class GameResultResponse(
    @SerializedName("gameResult") val gameResult: GameResult? = null,
    @SerializedName("updatedProgress") val updatedProgress: UserProgress? = null,
    @SerializedName("xpEarned") val xpEarned: Int = 0,
    @SerializedName("coinsEarned") val coinsEarned: Int = 0,
    @SerializedName("dailyLimitReached") val dailyLimitReached: Boolean = false
)
