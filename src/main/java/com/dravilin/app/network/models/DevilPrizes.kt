/*
 * Gson-mapped prize values for the top three places, for participants, and a topN cutoff.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * Keys absent from the JSON keep 0, or 300 for topN.
 */
data class DevilPrizes(
    @SerializedName("first")    val first: Int = 0,
    @SerializedName("second")   val second: Int = 0,
    @SerializedName("third")    val third: Int = 0,
    @SerializedName("participant") val participant: Int = 0,
    @SerializedName("topN")     val topN: Int = 300
)
