package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * RegisterRequest's fields plus the emailed OTP; callers pass them positionally in this order.
 */
data class VerifyRegistrationRequest(
    @SerializedName("email") val email: String,
    @SerializedName("username") val username: String,
    @SerializedName("password") val password: String,
    @SerializedName("firstName") val firstName: String,
    @SerializedName("lastName") val lastName: String,
    @SerializedName("role") val role: String,
    @SerializedName("otp") val otp: String
)
