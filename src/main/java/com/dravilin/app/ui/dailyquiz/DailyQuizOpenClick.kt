/*
 * Click handler that fetches a quiz by the id on a status card and publishes it into Compose state
 * owned by the caller. Invoking it launches a coroutine in the supplied scope, so the request
 * never blocks the click. A successful response with a body makes that quiz active and clears the
 * answers, result and error; every failure path writes only the error. Because all of these are
 * observable state holders, the screen reading them recomposes as they change.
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
internal class DailyQuizOpenClick(
    private val status: DailyQuizStatus,
    private val scope: CoroutineScope,
    private val answers: SnapshotStateMap<String, String>,
    private val activeQuiz: MutableState<Quiz?>,
    private val result: MutableState<QuizAttemptResult?>,
    private val error: MutableState<String?>,
) : Function0<Unit> {
    override operator fun invoke() {
        // A status whose quiz or id is null returns at once: no request and no state change.
        val quizId = status.quiz?.id ?: return
        scope.launch {
            try {
                val response = RetrofitClient.eqApi.getQuiz(quizId)
                val body = response.body()
                // A success code with a null body counts as a failure and falls through to the
                // error text.
                if (response.isSuccessful && body != null) {
                    activeQuiz.value = body
                    // Answers and result are cleared together, so answers from an earlier quiz
                    // never carry over to the new one.
                    answers.clear()
                    result.value = null
                    error.value = null
                } else {
                    // The error body's JSON "message" field is shown when present; an empty,
                    // unparsable or absent body, or a missing field, yields the fixed text.
                    val message = response.errorBody()?.string()?.let { raw ->
                        if (raw.isEmpty()) "Could not load this quiz."
                        else try { JSONObject(raw).optString("message", "Could not load this quiz.") } catch (e: Exception) { "Could not load this quiz." }
                    } ?: "Could not load this quiz."
                    error.value = message
                }
            } catch (ex: Exception) {
                // A thrown exception, such as a network failure, sets only the error, preferring
                // its localized message.
                error.value = ex.localizedMessage ?: "Could not load this quiz."
            }
        }
    }
}
