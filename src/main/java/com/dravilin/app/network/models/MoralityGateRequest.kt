package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/** Morality Gate payload. */
data class MoralityGateRequest(
    @SerializedName("skillId") val skillId: String,
    @SerializedName("tier") val tier: Int,
    @SerializedName("intention") val intention: String,
    @SerializedName("scenarioChoice") val scenarioChoice: String,
    @SerializedName("ethicsChoice") val ethicsChoice: String,
    @SerializedName("pledge") val pledge: String,
)
