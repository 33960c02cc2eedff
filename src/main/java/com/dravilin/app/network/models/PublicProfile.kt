/*
 * Holds the public view of a player: an optional ID, EQ score, optional tier and total games
 * played.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

data class PublicProfile(
    @SerializedName("id")
    val id: String? = null,

    @SerializedName("eqScore")
    val eqScore: Int = 0,

    @SerializedName("tier")
    val tier: Tier? = null,

    @SerializedName("totalGamesPlayed")
    val totalGamesPlayed: Int = 0
)
