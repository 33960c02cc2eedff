package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * Both fields may be null; the dashboard shows its own fallback text for each.
 */
data class UserAchievement(
    @SerializedName("achievementSlug") val achievementSlug: String? = null,
    @SerializedName("unlockedAt") val unlockedAt: String? = null
)
