package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * The signed-in user as auth and profile calls return it. id, username and email are non-null
 * because saveSession stores them as they are; Gson does not enforce that, so a reply missing them
 * still parses with nulls.
 */
data class AuthUser(
    @SerializedName("id") val id: String,
    @SerializedName("username") val username: String,
    @SerializedName("email") val email: String,
    @SerializedName("firstName") val firstName: String? = null,
    @SerializedName("lastName") val lastName: String? = null,
    @SerializedName("role") val role: String? = null
)
