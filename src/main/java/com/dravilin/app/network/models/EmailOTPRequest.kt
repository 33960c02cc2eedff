package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * Only the address the OTP is mailed to.
 */
data class EmailOTPRequest(
    @SerializedName("email") val email: String
)
