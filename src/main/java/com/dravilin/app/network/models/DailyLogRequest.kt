/*
 * Carries the body for submitting a daily log. It omits the fields DailyLog adds, such as id,
 * logDate, coins and streak.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * Every field except expertNeed must be given, so a caller supplies all scores and both texts.
 */
data class DailyLogRequest(
    @SerializedName("eqSelfScore") val eqSelfScore: Int,
    @SerializedName("iqChallengeScore") val iqChallengeScore: Int,
    @SerializedName("identityStatement") val identityStatement: String,
    @SerializedName("characterScore") val characterScore: Int,
    @SerializedName("characterReflection") val characterReflection: String,
    @SerializedName("needsExpert") val needsExpert: Boolean,
    @SerializedName("expertNeed") val expertNeed: String? = null
)
