/*
 * Opens the perspective challenge attached to a status card by requesting it from the API inside
 * the caller's coroutine scope. On success the fetched quiz replaces the active one, and the
 * answer map, the last result and any error are reset so a fresh attempt starts. On any failure
 * the active quiz and answers stay as they were and only the error state receives a message. The
 * caller supplies and owns every state holder, so the UI observing them reacts to each write.
 */
package com.dravilin.app.ui.dailyquiz

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.DailyQuizStatus
import com.dravilin.app.network.models.Quiz
import com.dravilin.app.network.models.QuizAttemptResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

// Loads the full quiz behind a status card and resets the current attempt state.
internal class DailyQuizPerspectiveOpenClick(
    private val status: DailyQuizStatus,
    private val scope: CoroutineScope,
    private val answers: SnapshotStateMap<String, String>,
    private val activeQuiz: MutableState<Quiz?>,
    private val result: MutableState<QuizAttemptResult?>,
    private val error: MutableState<String?>,
) : Function0<Unit> {
    override operator fun invoke() {
        // Without a quiz or id on the status, nothing is launched.
        val quizId = status.quiz?.id ?: return
        scope.launch {
            try {
                val response = RetrofitClient.eqApi.getQuiz(quizId)
                val body = response.body()
                // Both a success code and a non-null body are required; otherwise the error branch
                // runs.
                if (response.isSuccessful && body != null) {
                    activeQuiz.value = body
                    answers.clear()
                    result.value = null
                    error.value = null
                } else {
                    // The message is taken from a "message" field in a JSON error body; an empty
                    // body, invalid JSON, a missing field or no body all fall back to the
                    // challenge-specific default.
                    val message = response.errorBody()?.string()?.let { raw ->
                        if (raw.isEmpty()) "Could not load this perspective challenge."
                        else try { JSONObject(raw).optString("message", "Could not load this perspective challenge.") } catch (e: Exception) { "Could not load this perspective challenge." }
                    } ?: "Could not load this perspective challenge."
                    error.value = message
                }
            } catch (ex: Exception) {
                // An exception from the call reports its localized message, or the default when
                // that is null.
                error.value = ex.localizedMessage ?: "Could not load this perspective challenge."
            }
        }
    }
}
