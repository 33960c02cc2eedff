package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * Scores are nullable so a missing score can be told apart from 0; callers pick their own
 * fallback for each one.
 */
data class UserCheckup(
    @SerializedName("moodScore") val moodScore: Int? = null,
    @SerializedName("stressScore") val stressScore: Int? = null,
    @SerializedName("energyScore") val energyScore: Int? = null,
    @SerializedName("checkupDate") val checkupDate: String? = null
)
