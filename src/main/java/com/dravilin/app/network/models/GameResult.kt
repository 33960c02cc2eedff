/*
 * Gson-mapped record of one played game, as the server returns it.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so a no-argument constructor exists and keys absent from the JSON
 * keep these defaults.
 */
data class GameResult(
    @SerializedName("id") val id: String? = null,
    @SerializedName("modeId") val modeId: String? = null,
    @SerializedName("gameType") val gameType: String? = null,
    @SerializedName("score") val score: Int = 0,
    @SerializedName("eqPointsEarned") val eqPointsEarned: Int = 0,
    @SerializedName("playedAt") val playedAt: String? = null
)
