/*
 * Links one user to one event by ID, tracking registration status and whether the coin reward for
 * that event has been claimed.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

data class NetworkEventRegistration(
    @SerializedName("id")
    val id: String,

    @SerializedName("eventId")
    val eventId: String,

    @SerializedName("userId")
    val userId: String,

    @SerializedName("status")
    val status: String = "registered",

    @SerializedName("rewardClaimed")
    val rewardClaimed: Boolean = false
)
