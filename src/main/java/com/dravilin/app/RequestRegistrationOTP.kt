/*
 * Asks the auth API to email a registration OTP. A successful status calls onSuccess, an error
 * status shows the server message through apiError, and any thrown exception shows a generic
 * network error.
 */
package com.dravilin.app

import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.RegisterRequest

internal suspend fun RegisterActivity.requestRegistrationOTP(
    setLoading: (Boolean) -> Unit,
    request: RegisterRequest,
    onSuccess: () -> Unit,
    setError: (String) -> Unit
) {
    runCatching {
        RetrofitClient.authApi.requestRegistrationOTP(request)
    }.onSuccess { response ->
        if (response.isSuccessful) onSuccess()
        else setError(apiError(response.errorBody()?.string(), "Could not send email OTP"))
    }.onFailure {
        setError("Network error. Please check your connection.")
    }

    setLoading(false)
}
