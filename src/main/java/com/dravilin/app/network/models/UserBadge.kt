package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * Every field may be null. badgeType is matched case-sensitively ("gold", "silver", "bronze") to
 * pick the card colour.
 */
data class UserBadge(
    @SerializedName("title") val title: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("awardedAt") val awardedAt: String? = null,
    @SerializedName("badgeType") val badgeType: String? = null
)
