/*
 * Tells whether today's ritual was submitted, the current streak and the next multiplier; missing
 * fields keep their defaults.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

data class DailyRitual(
    @SerializedName("submittedToday") val submittedToday: Boolean = false,
    @SerializedName("currentStreak") val currentStreak: Int = 0,
    @SerializedName("nextMultiplier") val nextMultiplier: Double = 1.0
)
