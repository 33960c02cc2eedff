/*
 * Wraps each call on the API service so it returns a Result instead of throwing. Every public
 * method passes a request name and a call lambda to responseBody. That helper times the call,
 * enforces a 12-second timeout, treats non-2xx codes and null bodies as IOException failures, and
 * logs the outcome. Callers therefore branch on Result, and only cancellation other than a timeout
 * still propagates.
 */
package com.dravilin.app.ui.home

import android.os.SystemClock
import android.util.Log
import com.dravilin.app.network.EqApiService
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.AuthUser
import com.dravilin.app.network.models.DailyLoginResponse
import com.dravilin.app.network.models.DailyQuizStatus
import com.dravilin.app.network.models.DevilJourneyStatus
import com.dravilin.app.network.models.DevilTodayTasks
import com.dravilin.app.network.models.Expert
import com.dravilin.app.network.models.GameResult
import com.dravilin.app.network.models.Lesson
import com.dravilin.app.network.models.QuizAttempt
import com.dravilin.app.network.models.TodayCheckupResponse
import com.dravilin.app.network.models.UserProgress
import com.dravilin.app.network.models.XPSummary
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import retrofit2.Response

/**
 * The api parameter defaults to the shared Retrofit client but accepts any EqApiService instance.
 */
class HomeRepository(private val api: EqApiService = RetrofitClient.eqApi) {

    suspend fun getProgress(): Result<UserProgress> = responseBody("progress") { api.getMyProgress() }

    suspend fun getXPSummary(): Result<XPSummary> = responseBody("xp-summary") { api.getXPSummary() }

    suspend fun getLessonSummaries(): Result<List<Lesson>> = responseBody("lesson-summaries") { api.getLessonSummaries() }

    suspend fun getExperts(): Result<List<Expert>> = responseBody("recommended-experts") { api.getRecommendedExperts() }

    suspend fun getDailyQuizzes(): Result<List<DailyQuizStatus>> = responseBody("daily-quizzes") { api.getDailyQuizzes() }

    suspend fun getGameResults(): Result<List<GameResult>> = responseBody("game-results") { api.getGameResults() }

    suspend fun getQuizHistory(): Result<List<QuizAttempt>> = responseBody("quiz-history") { api.getQuizHistory() }

    suspend fun recordDailyLogin(): Result<DailyLoginResponse> = responseBody("daily-login") { api.recordDailyLogin() }

    suspend fun getUser(): Result<AuthUser> = responseBody("profile") { api.getMe() }

    suspend fun getTodayCheckup(): Result<TodayCheckupResponse> = responseBody("today-checkup") { api.getTodayCheckup() }

    suspend fun checkDevilDay(): Result<DevilTodayTasks> = responseBody("devil-check-day") { api.checkDevilDay() }

    suspend fun getDevilStatus(): Result<DevilJourneyStatus> = responseBody("devil-status") { api.getDevilJourneyStatus() }

    private suspend fun <T> responseBody(
        requestName: String,
        call: suspend () -> Response<T>,
    ): Result<T> {
        // elapsedRealtime is monotonic, so logged durations are not skewed by wall-clock changes,
        // and they include any time spent waiting for the timeout.
        val startedAt = SystemClock.elapsedRealtime()
        return try {
            // Only the network call itself is bounded by the timeout.
            val response = withTimeout(REQUEST_TIMEOUT_MS) { call() }
            // For example, a 404 on getProgress becomes IOException "progress returned HTTP 404",
            // which the generic branch below logs and returns as a failure.
            if (!response.isSuccessful) throw IOException("$requestName returned HTTP ${response.code()}")
            // A successful status with a null body is also a failure, so a success result always
            // carries a non-null value.
            val body = response.body() ?: throw IOException("$requestName returned an empty response")
            Log.i(TAG, "$requestName completed in ${elapsedSince(startedAt)}ms")
            Result.success(body)
        } catch (exception: TimeoutCancellationException) {
            Log.w(TAG, "$requestName timed out after ${elapsedSince(startedAt)}ms")
            Result.failure(exception)
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            Log.w(TAG, "$requestName failed after ${elapsedSince(startedAt)}ms: ${exception.javaClass.simpleName}: ${exception.message}")
            Result.failure(exception)
        }
    }

    private fun elapsedSince(startedAt: Long): Long = SystemClock.elapsedRealtime() - startedAt

    private companion object {
        const val TAG = "HomeRepository"
        /**
         * Applied separately to each request, in milliseconds.
         */
        const val REQUEST_TIMEOUT_MS = 12_000L
    }
}
