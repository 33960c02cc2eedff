/*
 * Holds one achievement that Gson reads from the JSON keys named in the annotations.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and Gson leaves absent
 * keys null, zero or false.
 */
data class Achievement(
    @SerializedName("id") val id: String? = null,
    @SerializedName("slug") val slug: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("badgeIcon") val badgeIcon: String? = null,
    @SerializedName("category") val category: String? = null,
    @SerializedName("rewardCoins") val rewardCoins: Int = 0,
    @SerializedName("isHidden") val isHidden: Boolean = false
)
