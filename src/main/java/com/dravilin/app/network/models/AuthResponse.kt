/*
 * Pairs the accessToken string with the AuthUser object parsed from the same JSON.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

data class AuthResponse(
    @SerializedName("accessToken") val accessToken: String,
    @SerializedName("user") val user: AuthUser
)
