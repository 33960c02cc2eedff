/*
 * Sends the reset OTP and the new password to the auth API, then reports the result through the
 * caller's callbacks: onSuccess on a successful response, setError otherwise.
 */
package com.dravilin.app

import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.VerifyPasswordResetRequest

internal suspend fun LoginActivity.verifyPasswordResetOTP(
    setLoading: (Boolean) -> Unit,
    email: String,
    otp: String,
    newPassword: String,
    onSuccess: () -> Unit,
    setError: (String) -> Unit
) {
    runCatching {
        RetrofitClient.authApi.verifyPasswordResetOTP(
            VerifyPasswordResetRequest(email.trim(), otp, newPassword)
        )
    }.onSuccess { res ->
        if (res.isSuccessful) {
            onSuccess()
        } else {
            // The server's error body goes to apiErrorMessage along with a fallback text.
            setError(apiErrorMessage(res.errorBody()?.string(), "Password reset failed"))
        }
    }.onFailure {
        // Any exception from the call ends up here, not only connectivity failures.
        setError("Network error. Please check your connection.")
    }
    // This runs after every outcome, so loading is cleared whether the call succeeded, the API
    // rejected it or it threw.
    setLoading(false)
}
