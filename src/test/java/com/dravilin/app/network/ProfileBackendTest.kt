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
        val token = RetrofitClient.authApi.login(LoginRequest(email = "asha@example.com", password = "asha-pass-1")).body()!!.accessToken
        RetrofitClient.tokenProvider = { token }
    }

    @After
    fun signOut() {
        RetrofitClient.tokenProvider = null
    }

    private fun message(response: retrofit2.Response<*>) =
        Gson().fromJson(response.errorBody()!!.string(), ApiError::class.java).message

    @Test
    fun dailyLoginCountsOncePerDayIntoTheXpSummary() = runBlocking {
        assertEquals(10, RetrofitClient.eqApi.recordDailyLogin().body()!!.xpEarned)
        val again = RetrofitClient.eqApi.recordDailyLogin().body()!!
        assertEquals(0, again.xpEarned)
        assertEquals("Daily login already recorded today", again.message)
        val summary = RetrofitClient.eqApi.getXPSummary().body()!!
        assertEquals(570, summary.totalXP)
        assertEquals("daily_login", summary.recentEvents.first().activityType)
        // asha's "eq" events only; ravi's are not hers
        assertEquals(30, summary.eqXP)
    }

    @Test
    fun skillsUnlockAtTheirLessonsGates() = runBlocking {
        val tree = RetrofitClient.eqApi.getGurukulProfile().body()!!.skillTree
        assertEquals(listOf(true, false), tree.map { it.isUnlocked })
    }

    @Test
    fun profileRefusesATakenUsernameAndABadDate() = runBlocking {
        fun request(username: String, dateOfBirth: String) =
            UpdateProfileRequest("Asha", "Verma", username, "", dateOfBirth, "", "", "", "", "", "")
        assertEquals("Username is already taken", message(RetrofitClient.eqApi.updateMyProfile(request("Ravi", ""))))
        assertEquals("dateOfBirth must be YYYY-MM-DD", message(RetrofitClient.eqApi.updateMyProfile(request("asha", "03/02/2001"))))
    }

    @Test
    fun aSecondDeletionRequestWhilePendingIsRefused() = runBlocking {
        RetrofitClient.eqApi.requestAccountDeletion()
        val again = RetrofitClient.eqApi.requestAccountDeletion()
        assertEquals(409, again.code())
        assertEquals("An account deletion request is already pending", message(again))
    }
}
