/*
 * Models an event parsed by Gson from JSON, with identity, title, type, timing, coin reward,
 * location, target school, an optional linked quiz and the registrations nested inside it.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * Start and end times stay as unparsed strings, and registrations may be null, which callers must
 * handle as well as an empty list.
 */
data class NetworkEvent(
    @SerializedName("id")
    val id: String,

    @SerializedName("slug")
    val slug: String,

    @SerializedName("title")
    val title: String,

    @SerializedName("eventType")
    val eventType: String = "weekly",

    @SerializedName("description")
    val description: String? = null,

    @SerializedName("rewardCoins")
    val rewardCoins: Int = 0,

    @SerializedName("startAt")
    val startAt: String? = null,

    @SerializedName("endAt")
    val endAt: String? = null,

    @SerializedName("location")
    val location: String? = null,

    @SerializedName("targetSchool")
    val targetSchool: String? = null,

    @SerializedName("isActive")
    val isActive: Boolean = true,

    @SerializedName("quizId")
    val quizId: String? = null,

    @SerializedName("registrations")
    val registrations: List<NetworkEventRegistration>? = null
)
