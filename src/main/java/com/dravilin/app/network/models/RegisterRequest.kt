package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * Asks for a registration OTP. The same values are sent again, with the OTP, in
 * VerifyRegistrationRequest, so no field has a default.
 */
data class RegisterRequest(
    @SerializedName("email") val email: String,
    @SerializedName("username") val username: String,
    @SerializedName("password") val password: String,
    @SerializedName("firstName") val firstName: String,
    @SerializedName("lastName") val lastName: String,
    @SerializedName("role") val role: String
)
