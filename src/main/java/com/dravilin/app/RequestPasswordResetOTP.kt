/*
 * Asks the auth API to send a password-reset OTP to the trimmed email. Any successful status calls
 * onSuccess without reading a body, and other outcomes go to setError.
 */
package com.dravilin.app

import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.EmailOTPRequest

suspend fun requestPasswordResetOTP(
    setLoading: (Boolean) -> Unit,
    email: String,
    onSuccess: () -> Unit,
    setError: (String) -> Unit,
    activity: LoginActivity
) {
    val result = runCatching { RetrofitClient.authApi.requestPasswordResetOTP(EmailOTPRequest(email.trim())) }
    result.onSuccess { response ->
        if (response.isSuccessful) { onSuccess() }
        else { setError(activity.apiErrorMessage(response.errorBody()?.string(), "Could not send OTP")) }
    }
    result.onFailure { setError("Network error. Please check your connection.") }
    // Reached after both the success and failure branches.
    setLoading(false)
}
