package com.dravilin.app.network

import com.dravilin.app.network.models.ExerciseSubmissionRequest
import com.dravilin.app.network.models.LoginRequest
import com.dravilin.stubs.backend.BackendRule
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test

/** The backend replacement's checkpoint and exercise rules, through the app's own RetrofitClient. */
class LessonBackendTest {
    @get:Rule
    val backend = BackendRule()
    private val api get() = RetrofitClient.eqApi

    @Before
    fun logInAsha() = runBlocking {
        val token = RetrofitClient.authApi.login(LoginRequest(email = "asha@example.com", password = "asha-pass-1")).body()!!.accessToken
        RetrofitClient.tokenProvider = { token }
    }

    @After
    fun signOut() {
        RetrofitClient.tokenProvider = null
    }

    private suspend fun upload(type: String) =
        api.uploadExerciseImage(MultipartBody.Part.createFormData("file", "f", ByteArray(8).toRequestBody(type.toMediaType())))

    @Test
    fun checkpointExerciseNeedsAnOpenCheckpointItsOwnUploadAndIsPaidOnce() = runBlocking {
        val answer = ExerciseSubmissionRequest(submissionText = "bench", submissionImageUrl = "/uploads/exercise/not-mine")
        assertEquals(403, api.completeCheckpointExercise("l-calm", "cp-calm-3", answer).code())
        assertEquals(400, api.completeCheckpointExercise("l-calm", "cp-calm-2", answer).code())
        assertEquals(400, upload("text/plain").code())
        val url = upload("image/png").body()!!.url
        val done = api.completeCheckpointExercise("l-calm", "cp-calm-2", answer.copy(submissionImageUrl = url)).body()!!
        assertEquals(true to "cp-calm-3", done.checkpointCompleted to done.nextCheckpointId)
        assertEquals(409, api.completeCheckpointExercise("l-calm", "cp-calm-2", answer.copy(submissionImageUrl = url)).code())
        val progress = api.getLessonCheckpointProgress("l-calm").body()!!
        assertEquals(listOf(true, true, true), progress.checkpoints!!.map { it.isUnlocked })
        assertEquals(66, progress.progressPercentage)
    }

    @Test
    fun lessonExerciseWaitsForEveryCheckpointAndPaysOnce() = runBlocking {
        assertEquals(403, api.completeExercise("l-calm", ExerciseSubmissionRequest()).code())
        repeat(2) { assertEquals(true, api.completeExercise("l-fog", ExerciseSubmissionRequest()).body()!!.isCompleted) }
        assertEquals(140, api.getMyProgress().body()!!.yellowCoins)
    }
}
