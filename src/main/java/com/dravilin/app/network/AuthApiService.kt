/*
 * Declares the sign-up, sign-in and password-reset endpoints as suspend POST calls with JSON
 * bodies. Each result is wrapped in a Retrofit Response, so HTTP error statuses come back as
 * values to check rather than as exceptions. Registration and reset each take two calls: one
 * requests an OTP and the next verifies it. Registration's verify step, email login and Google
 * login answer with an AuthResponse.
 */
package com.dravilin.app.network

import com.dravilin.app.network.models.AuthResponse
import com.dravilin.app.network.models.EmailOTPRequest
import com.dravilin.app.network.models.GoogleAuthRequest
import com.dravilin.app.network.models.LoginRequest
import com.dravilin.app.network.models.MessageResponse
import com.dravilin.app.network.models.RegisterRequest
import com.dravilin.app.network.models.VerifyPasswordResetRequest
import com.dravilin.app.network.models.VerifyRegistrationRequest

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface AuthApiService {

    @POST("auth/register/request-otp")
    suspend fun requestRegistrationOTP(
        @Body request: RegisterRequest
    ): Response<MessageResponse>

    @POST("auth/register/verify-otp")
    suspend fun verifyRegistrationOTP(
        @Body request: VerifyRegistrationRequest
    ): Response<AuthResponse>

    @POST("auth/login")
    suspend fun login(
        @Body request: LoginRequest
    ): Response<AuthResponse>

    @POST("auth/google")
    suspend fun googleLogin(
        @Body request: GoogleAuthRequest
    ): Response<AuthResponse>

    @POST("auth/password-reset/request-otp")
    suspend fun requestPasswordResetOTP(
        @Body request: EmailOTPRequest
    ): Response<MessageResponse>

    /**
     * Answered only with a MessageResponse, so verifying a reset OTP returns no session.
     */
    @POST("auth/password-reset/verify-otp")
    suspend fun verifyPasswordResetOTP(
        @Body request: VerifyPasswordResetRequest
    ): Response<MessageResponse>
}
