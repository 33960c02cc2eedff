/*
 * Gson writes email, otp and newPassword under these keys as one password-reset verification body;
 * none may be null.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

data class VerifyPasswordResetRequest(
    @SerializedName("email") val email: String,
    @SerializedName("otp") val otp: String,
    @SerializedName("newPassword") val newPassword: String
)
