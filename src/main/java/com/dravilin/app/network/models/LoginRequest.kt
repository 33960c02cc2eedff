package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * Email and password as typed; both are required.
 */
data class LoginRequest(
    @SerializedName("email") val email: String,
    @SerializedName("password") val password: String
)
