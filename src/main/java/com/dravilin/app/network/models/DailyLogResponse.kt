/*
 * Wraps the reply to a daily log submission: the stored log, its coin and streak results,
 * refreshed progress, and an untyped expert-redirect map.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

data class DailyLogResponse(
    @SerializedName("dailyLog") val dailyLog: DailyLog? = null,
    @SerializedName("coinsEarned") val coinsEarned: Int = 0,
    @SerializedName("streakDay") val streakDay: Int = 0,
    @SerializedName("updatedProgress") val updatedProgress: UserProgress? = null,
    @SerializedName("expertRedirect") val expertRedirect: Map<String, Any>? = null
)
