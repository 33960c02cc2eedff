package com.dravilin.app.network

import com.dravilin.app.network.models.ApiError
import com.dravilin.app.network.models.LoginRequest
import com.dravilin.app.network.models.RegisterRequest
import com.dravilin.app.network.models.VerifyRegistrationRequest
import com.dravilin.stubs.backend.Backend
import com.dravilin.stubs.backend.BackendRule
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

/** The backend replacement's auth and wallet rules, through the app's own RetrofitClient. */
class AuthBackendTest {
    @get:Rule
    val backend = BackendRule()

    @After
    fun signOut() {
        RetrofitClient.tokenProvider = null
        RetrofitClient.onSessionExpiredListener = null
    }

    private fun message(body: ResponseBody?) = Gson().fromJson(body!!.string(), ApiError::class.java).message

    private suspend fun logIn(email: String, password: String): String {
        val token = RetrofitClient.authApi.login(LoginRequest(email = email, password = password)).body()!!.accessToken
        RetrofitClient.tokenProvider = { token }
        return token
    }

    @Test
    fun registerWithTheMailedOtpThenLogIn() = runBlocking {
        val request = RegisterRequest(
            email = "neha@example.com",
            username = "neha",
            password = "neha-pass-1",
            firstName = "Neha",
            lastName = "Rao",
            role = "student",
        )
        RetrofitClient.authApi.requestRegistrationOTP(request)
        fun verify(otp: String) = VerifyRegistrationRequest(
            request.email, request.username, request.password, request.firstName, request.lastName, request.role, otp,
        )
        val wrong = RetrofitClient.authApi.verifyRegistrationOTP(verify(otp = "not-it"))
        assertEquals("Invalid or expired OTP", message(wrong.errorBody()))
        val otp = Backend.latestOtp(email = "neha@example.com")!!
        assertEquals("neha", RetrofitClient.authApi.verifyRegistrationOTP(verify(otp)).body()!!.user.username)
        logIn(email = "neha@example.com", password = "neha-pass-1")
        assertEquals("Neha", RetrofitClient.eqApi.getMe().body()!!.firstName)
    }

    @Test
    fun wrongPasswordGetsTheServersMessage() = runBlocking {
        val response = RetrofitClient.authApi.login(LoginRequest(email = "asha@example.com", password = "asha-pass-2"))
        assertEquals(401, response.code())
        assertEquals("Invalid credentials", message(response.errorBody()))
    }

    @Test
    fun meNeedsALiveTokenAndARevokedOneExpiresTheSessionOnce() = runBlocking {
        assertEquals(401, RetrofitClient.eqApi.getMe().code())
        val token = logIn(email = "asha@example.com", password = "asha-pass-1")
        var expired = 0
        RetrofitClient.onSessionExpiredListener = { expired++ }
        assertEquals("asha", RetrofitClient.eqApi.getMe().body()!!.username)
        Backend.revoke(token)
        assertEquals(401, RetrofitClient.eqApi.getMe().code())
        assertEquals(1, expired)
    }

    @Test
    fun heartRefillIsRefusedWhenYellowCoinsAreShort() = runBlocking {
        // Ravi has 1 green heart and 15 yellow coins: 4 hearts would cost 40.
        logIn(email = "ravi@example.com", password = "ravi-pass-1")
        val response = RetrofitClient.eqApi.purchaseHealthCoins()
        assertEquals(400, response.code())
        assertEquals("Not enough yellow coins: 40 needed for 4 green hearts", message(response.errorBody()))
        assertEquals(15, RetrofitClient.eqApi.getMyProgress().body()!!.yellowCoins)
    }
}
