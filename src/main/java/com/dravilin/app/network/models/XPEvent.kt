package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * One XP history entry. A missing amount reads as 0; the strings may be null.
 */
data class XPEvent(
    @SerializedName("activityType") val activityType: String? = null,
    @SerializedName("xpAmount") val xpAmount: Int = 0,
    @SerializedName("createdAt") val createdAt: String? = null
)
