/*
 * Gson model of a profile with five integer scores, a mode, coin balance, streak, title and a
 * flag, each mapped by SerializedName.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so Kotlin also generates a no-argument constructor.
 */
data class BrainProfile(
    @SerializedName("eqScore") val eqScore: Int = 0,
    @SerializedName("iqScore") val iqScore: Int = 0,
    @SerializedName("memoryScore") val memoryScore: Int = 0,
    @SerializedName("creativeScore") val creativeScore: Int = 0,
    @SerializedName("moralScore") val moralScore: Int = 0,
    @SerializedName("currentMode") val currentMode: String? = null,
    @SerializedName("coinBalance") val coinBalance: Int = 0,
    @SerializedName("currentStreak") val currentStreak: Int = 0,
    @SerializedName("title") val title: String? = null,
    @SerializedName("lostModeConquered") val lostModeConquered: Boolean = false
)
