/*
 * Holds one daily log record as exchanged in JSON. It pairs self-assessment scores and reflections
 * with an expert-help flag and the coins and streak day the log produced.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor; any key missing from
 * the JSON is left null, zero or false.
 */
data class DailyLog(
    @SerializedName("id") val id: String? = null,
    @SerializedName("logDate") val logDate: String? = null,
    @SerializedName("eqSelfScore") val eqSelfScore: Int = 0,
    @SerializedName("iqChallengeScore") val iqChallengeScore: Int = 0,
    @SerializedName("identityStatement") val identityStatement: String? = null,
    @SerializedName("characterScore") val characterScore: Int = 0,
    @SerializedName("characterReflection") val characterReflection: String? = null,
    @SerializedName("needsExpert") val needsExpert: Boolean = false,
    @SerializedName("expertNeed") val expertNeed: String? = null,
    @SerializedName("coinsEarned") val coinsEarned: Int = 0,
    @SerializedName("streakDay") val streakDay: Int = 0,
    @SerializedName("moralityScore") val moralityScore: Int = 0
)
