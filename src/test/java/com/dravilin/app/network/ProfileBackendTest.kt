package com.dravilin.app.network

import com.dravilin.app.network.models.ApiError
import com.dravilin.app.network.models.LoginRequest
import com.dravilin.app.network.models.UpdateProfileRequest
import com.dravilin.stubs.backend.BackendRule
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test

/** The backend replacement's rules behind the Profile screen, through the app's own RetrofitClient. */
class ProfileBackendTest {
    @get:Rule
    val backend = BackendRule()

    @Before
    fun logIn() = runBlocking {
        val token = RetrofitClient.authApi.login(LoginRequest(email = "ravi@example.com", password = "ravi-pass-1")).body()!!.accessToken
        RetrofitClient.tokenProvider = { token }
    }

    @After
    fun signOut() {
        RetrofitClient.tokenProvider = null
    }

    private fun message(response: retrofit2.Response<*>) =
        Gson().fromJson(response.errorBody()!!.string(), ApiError::class.java).message

    @Test
    fun xpSummaryAddsTheBreakdownFromTheCallersRecords() = runBlocking {
        val summary = RetrofitClient.eqApi.getXPSummary().body()!!
        assertEquals(30 to 20, summary.eqXP to summary.iqXP)
        assertEquals(1 to 1, summary.totalLessonsCompleted to summary.totalSkillsUnlocked)
        // asha's gold badge is not his
        assertEquals(mapOf("gold" to 1, "silver" to 1, "bronze" to 1), summary.badgeCounts)
        assertEquals(3, RetrofitClient.eqApi.getUserBadges().body()!!.size)
    }

    @Test
    fun profileRefusesATakenUsernameAndABadDate() = runBlocking {
        fun request(username: String, dateOfBirth: String) =
            UpdateProfileRequest("Ravi", "Kumar", username, "", dateOfBirth, "", "", "", "", "", "")
        assertEquals("Username is already taken", message(RetrofitClient.eqApi.updateMyProfile(request("Asha", ""))))
        assertEquals("dateOfBirth must be YYYY-MM-DD", message(RetrofitClient.eqApi.updateMyProfile(request("ravi", "03/02/2001"))))
    }

    @Test
    fun aSecondDeletionRequestWhilePendingIsRefused() = runBlocking {
        RetrofitClient.eqApi.requestAccountDeletion()
        val again = RetrofitClient.eqApi.requestAccountDeletion()
        assertEquals(409, again.code())
        assertEquals("An account deletion request is already pending", message(again))
    }
}
