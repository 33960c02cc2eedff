/*
 * Gson model for the reply to a checkup, wrapping UserCheckup and UserProgress with score and XP
 * totals.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * Absent keys keep their defaults: needsExpert false, totals 0, references null.
 */
data class CheckupResult(
    @SerializedName("checkup") val checkup: UserCheckup? = null,
    @SerializedName("totalScore") val totalScore: Int = 0,
    @SerializedName("xpEarned") val xpEarned: Int = 0,
    @SerializedName("needsExpert") val needsExpert: Boolean = false,
    @SerializedName("suggestedSpecialty") val suggestedSpecialty: String? = null,
    @SerializedName("explanation") val explanation: String? = null,
    @SerializedName("updatedProgress") val updatedProgress: UserProgress? = null
)
