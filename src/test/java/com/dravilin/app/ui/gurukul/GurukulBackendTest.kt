package com.dravilin.app.ui.gurukul

import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.ApiError
import com.dravilin.app.network.models.LoginRequest
import com.dravilin.app.network.models.MoralityGateRequest
import com.dravilin.stubs.backend.BackendRule
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

/** The replacement's Gurukul rules, through the app's RetrofitClient, as Ravi: EQ score 20, 40 EQ points. */
class GurukulBackendTest {
    @get:Rule
    val backend = BackendRule()

    @After
    fun signOut() {
        RetrofitClient.tokenProvider = null
    }

    private fun logIn() = runBlocking {
        val token = RetrofitClient.authApi.login(LoginRequest(email = "ravi@example.com", password = "ravi-pass-1")).body()!!.accessToken
        RetrofitClient.tokenProvider = { token }
    }

    private fun gate(skillId: String, choice: String) = MoralityGateRequest(
        skillId = skillId, tier = 1, intention = "I want to learn to hold my focus for my exams.",
        scenarioChoice = choice, ethicsChoice = choice, pledge = "I will use it to help my classmates.",
    )

    @Test
    fun lostModeProfileAndAnEqShortNode() = runBlocking {
        logIn()
        val profile = RetrofitClient.eqApi.getGurukulProfile().body()!!
        assertEquals("Lost Mode" to "Seeker", profile.brainProfile!!.currentMode to profile.brainProfile!!.title)
        assertEquals(false, profile.journeys!!.iqJourneyUnlocked)
        assertEquals("Reach an EQ score of 70 and a 7-day streak to open the IQ journey.", profile.journeys!!.lostModeRequirement)
        val focus = RetrofitClient.eqApi.getSkillTree().body()!!.single { it.id == "skill-focus" }
        assertEquals(false, focus.isUnlocked)
        assertEquals("Pass the morality gate or earn 60 more EQ points.", focus.lockedReason)
    }

    @Test
    fun aReflectionShortOfThePassMarkFailsAndAnUnknownSkillIsRefused() = runBlocking {
        logIn()
        // B, the cover-up, leaves only the written parts: 40 of the 80 needed.
        val result = RetrofitClient.eqApi.submitMoralityGate(gate(skillId = "skill-focus", choice = "B")).body()!!
        assertEquals(40 to "failed", result.score to result.status)
        assertEquals(40, RetrofitClient.eqApi.getSkillTree().body()!!.single { it.id == "skill-focus" }.userEqXp)
        val unknown = RetrofitClient.eqApi.submitMoralityGate(gate(skillId = "skill-none", choice = "A"))
        assertEquals(404, unknown.code())
        assertEquals("No such skill", Gson().fromJson(unknown.errorBody()!!.string(), ApiError::class.java).message)
    }
}
