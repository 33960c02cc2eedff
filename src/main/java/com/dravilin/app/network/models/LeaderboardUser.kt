package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * Both may be null; the leaderboard keys a row by id, else by rank and username.
 */
data class LeaderboardUser(
    @SerializedName("id") val id: String? = null,
    @SerializedName("username") val username: String? = null
)
