/*
 * Submits the entered OTP along with the details from the earlier RegisterRequest for
 * verification. A successful response with a body goes to saveAuthAndOpen, and any other outcome
 * is reported through setError.
 */
package com.dravilin.app

import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.RegisterRequest
import com.dravilin.app.network.models.VerifyRegistrationRequest

internal suspend fun RegisterActivity.verifyRegistrationOTP(setLoading: (Boolean) -> Unit, request: RegisterRequest, otp: String, setError: (String) -> Unit) {
    runCatching {
        // The fields are passed by position, so their order must match the parameter order of
        // VerifyRegistrationRequest's constructor.
        RetrofitClient.authApi.verifyRegistrationOTP(
            VerifyRegistrationRequest(
                request.email,
                request.username,
                request.password,
                request.firstName,
                request.lastName,
                request.role,
                otp
            )
        )
    }.onSuccess { response ->
        if (response.isSuccessful && response.body() != null) saveAuthAndOpen(response.body()!!)
        else setError(apiError(response.errorBody()?.string(), "OTP verification failed"))
    }.onFailure { setError("Network error. Please check your connection.") }
    setLoading(false)
}
