/*
 * Carries the active-user count beside monthly and yearly targets, a distribution flag and a
 * remaining-user count, parsed by Gson.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * Defaults keep any missing key at zero, false or null.
 */
data class ActiveUsersMilestonesResponse(
    @SerializedName("activeUsers") val activeUsers: Int = 0,
    @SerializedName("monthlyTarget") val monthlyTarget: Int = 0,
    @SerializedName("yearlyTarget") val yearlyTarget: Int = 0,
    @SerializedName("distributionUnlocked") val distributionUnlocked: Boolean = false,
    @SerializedName("remainingUsers") val remainingUsers: Int = 0,
    @SerializedName("monthStarting") val monthStarting: String? = null
)
