/*
 * Gson-mapped journey state for eqPhase, the IQ unlock flag and lostModeRequirement.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * Missing keys keep the defaults, so iqJourneyUnlocked reads false and both strings read null.
 */
data class GurukulJourneys(
    @SerializedName("eqPhase") val eqPhase: String? = null,
    @SerializedName("iqJourneyUnlocked") val iqJourneyUnlocked: Boolean = false,
    @SerializedName("lostModeRequirement") val lostModeRequirement: String? = null
)
