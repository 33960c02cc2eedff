package com.dravilin.app.network

import com.dravilin.app.network.models.ApiError
import com.dravilin.app.network.models.LoginRequest
import com.dravilin.app.network.models.QuizAnswerSubmission
import com.dravilin.app.network.models.QuizAttemptRequest
import com.dravilin.stubs.backend.Backend
import com.dravilin.stubs.backend.BackendRule
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

/** The backend replacement's quiz and event rules, through the app's own RetrofitClient. */
class QuizEventBackendTest {
    @get:Rule
    val backend = BackendRule()

    @After
    fun signOut() {
        RetrofitClient.tokenProvider = null
    }

    private fun message(body: ResponseBody?) = Gson().fromJson(body!!.string(), ApiError::class.java).message

    private suspend fun logIn(email: String, password: String) {
        val token = RetrofitClient.authApi.login(LoginRequest(email = email, password = password)).body()!!.accessToken
        RetrofitClient.tokenProvider = { token }
    }

    private suspend fun attempt(quizId: String, vararg answers: Pair<String, String>) = RetrofitClient.eqApi.submitQuizAttempt(
        quizId, QuizAttemptRequest(answers.map { (question, option) -> QuizAnswerSubmission(question, option) }),
    )

    @Test
    fun hubQuizOnceADayAndACheckpointPaysOnItsFirstPassOnly() = runBlocking {
        logIn(email = "ravi@example.com", password = "ravi-pass-1")
        // The correct options never leave the server.
        assertEquals(false, Gson().toJson(RetrofitClient.eqApi.getQuiz("q-daily-calm").body()).contains("correctOption"))
        // An unanswered question counts as wrong: 1 of 3 is under the pass mark, so nothing is paid.
        assertEquals(listOf(33, 0), attempt("q-daily-calm", "qq-calm-1" to "o-calm-1b").body()!!.let { listOf(it.score, it.coinsEarned) })
        assertEquals("You have already completed this quiz today.", message(attempt("q-daily-calm", "qq-calm-1" to "o-calm-1b").errorBody()))

        val right = arrayOf("qq-cp1-1" to "o-cp1-1a", "qq-cp1-2" to "o-cp1-2b")
        val first = attempt("q-cp-calm-1", *right).body()!!
        assertEquals(listOf(20, 20), listOf(first.coinsEarned, first.xpEarned))
        assertEquals(listOf("l-calm", "cp-calm-1", "cp-calm-2"), listOf(first.lessonId, first.checkpointId, first.nextCheckpointId))
        assertEquals(listOf(true, false), listOf(first.checkpointCompleted, first.lessonCompleted))
        assertEquals(0, attempt("q-cp-calm-1", *right).body()!!.coinsEarned)
        // The score is on Ravi's checkpoint row, which the lesson paths read.
        assertEquals(100, Backend.table("checkpointProgress").single { it.get("userId").asString == "u-ravi" }.get("score").asInt)
        // Asha's seeded row already passed this checkpoint, so her first pass earns nothing.
        logIn(email = "asha@example.com", password = "asha-pass-1")
        assertEquals(0, attempt("q-cp-calm-1", *right).body()!!.coinsEarned)
    }

    @Test
    fun registeringTwiceAndCancellingUnregisteredAreRefused() = runBlocking {
        logIn(email = "asha@example.com", password = "asha-pass-1")
        RetrofitClient.eqApi.registerEvent("e-workshop")
        assertEquals("Already registered for this event", message(RetrofitClient.eqApi.registerEvent("e-workshop").errorBody()))
        assertEquals("Not registered for this event", message(RetrofitClient.eqApi.cancelEventRegistration("e-kindness").errorBody()))
        assertEquals(404, RetrofitClient.eqApi.registerEvent("e-past").code())
        assertEquals(2, RetrofitClient.eqApi.getEvents().body()!!.single { it.id == "e-workshop" }.registrations!!.size)
    }
}
