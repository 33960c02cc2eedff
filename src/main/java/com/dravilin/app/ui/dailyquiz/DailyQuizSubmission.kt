/*
 * Sends a daily quiz's chosen answers to the server and publishes the outcome into Compose state
 * for the result screen. When isCombined is false, the whole answers map goes as one attempt for
 * quiz id. In that case the pass flags are filled in for checkpoint quizzes, and a reward dialog
 * appears if XP or coins were earned. When isCombined is true, quiz.questions are split by their
 * quizId, and each group is sent as its own attempt. The replies are then summed into one
 * QuizAttemptResult. Progress from the replies is pushed to MainActivity's toolbar wallet, and
 * failures surface as a message in errorState.
 */
package com.dravilin.app.ui.dailyquiz

import androidx.appcompat.app.AlertDialog
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.platform.ComposeView

import com.dravilin.app.MainActivity
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.Quiz
import com.dravilin.app.network.models.QuizAnswerSubmission
import com.dravilin.app.network.models.QuizAttemptRequest
import com.dravilin.app.network.models.QuizAttemptResult
import com.dravilin.app.network.models.QuizFeedback
import com.dravilin.app.network.models.UserProgress
import com.dravilin.app.utils.SoundEffects

import kotlinx.coroutines.CoroutineScope

import org.json.JSONObject

internal suspend fun CoroutineScope.submitDailyQuiz(
    isCombined: Boolean,
    quiz: Quiz,
    targetLessonIdArg: String?,
    fragment: DailyQuizFragment,
    view: ComposeView,
    answers: SnapshotStateMap<String, String>,
    id: String,
    isCheckpointQuiz: Boolean,
    resultState: MutableState<QuizAttemptResult?>,
    errorState: MutableState<String?>
) {
    try {
        if (!isCombined) {
            // Each entry maps a question id to the selected option id, so every answered question
            // is sent and unanswered ones are simply absent.
            val submissions = answers.map { (qId, optId) ->
                QuizAnswerSubmission(qId, optId)
            }
            val response = RetrofitClient.eqApi.submitQuizAttempt(id, QuizAttemptRequest(submissions))
            if (response.isSuccessful) {
                val result = response.body()
                if (result != null) {
                    // The attempt counts as passed when score reaches checkpointPassScore, which
                    // defaults to 70 when absent, or when the server already flags it passed or
                    // completed. For example, score 65 with pass score 60 passes, while score 65
                    // with no pass score fails unless a flag is true.
                    val passed = result.score >= (result.checkpointPassScore ?: 70) || result.checkpointPassed == true || result.checkpointCompleted == true
                    // For checkpoint quizzes a missing server flag falls back to the computed
                    // pass; for other quizzes the server's value, possibly null, is kept as is.
                    val activePassed = if (isCheckpointQuiz) result.checkpointPassed ?: passed else result.checkpointPassed
                    val activeCompleted = if (isCheckpointQuiz) result.checkpointCompleted ?: passed else result.checkpointCompleted
                    resultState.value = result.copy(
                        checkpointPassed = activePassed,
                        checkpointCompleted = activeCompleted
                    )
                } else {
                    // A successful response with no body clears any earlier result.
                    resultState.value = null
                }
                (fragment.activity as? MainActivity)?.syncToolbarWallet(result?.updatedProgress)
                // The dialog needs an attached fragment because requireContext throws otherwise,
                // and it is skipped when nothing was earned.
                if (result != null && fragment.isAdded && view.context != null && (result.xpEarned > 0 || result.coinsEarned > 0)) {
                    SoundEffects.playXpSound()
                    AlertDialog.Builder(fragment.requireContext())
                        .setTitle("Rewards Earned! \uD83C\uDF89")
                        .setMessage("You won ${result.xpEarned} XP and ${result.coinsEarned} gold coins!")
                        .setPositiveButton("Awesome", null)
                        .show()
                }
            } else {
                // The error body is read as JSON for a message field; if it is not JSON or lacks
                // that field, the HTTP reason phrase from response.message() is used instead.
                val errStr = response.errorBody()?.string()
                val msg = if (!errStr.isNullOrEmpty()) {
                    try { JSONObject(errStr).getString("message") } catch (_: Exception) { response.message() }
                } else response.message()
                errorState.value = "Quiz submission failed: $msg"
            }
        } else {
            // Bulk combined submission
            val typedQuizzes = quiz.questions
            // Each source quiz must be submitted under its own id; groupBy keeps the order in
            // which quiz ids first appear.
            val questionsByQuiz = typedQuizzes.groupBy { it.quizId }
            
            var totalCorrect = 0
            // The denominator counts every question, including those with no quiz id or no answer,
            // so skipped questions lower the score.
            var totalQuestions = typedQuizzes.size
            var combinedXp = 0
            var combinedCoins = 0
            val allFeedback = mutableListOf<QuizFeedback>()
            var updatedProgress: UserProgress? = null
            var targetLessonId: String? = targetLessonIdArg
            var nextCheckpointId: String? = null
            var submissionFailed = false
            
            for ((cQuizId, questionsList) in questionsByQuiz) {
                // Questions without a quiz id have no endpoint to go to and are left out.
                if (cQuizId.isNullOrEmpty()) continue
                val submissions = questionsList.mapNotNull { q ->
                    val qId = q.id ?: return@mapNotNull null
                    val optId = answers[qId] ?: return@mapNotNull null
                    QuizAnswerSubmission(qId, optId)
                }
                // A quiz with no answered questions sends no request and so never sets
                // submissionFailed.
                if (submissions.isEmpty()) continue
                
                // A failure here doesn't stop the rest; it is reported once they have all been sent.
                val response = kotlin.runCatching {
                    // runCatching turns a thrown network error into a null response, which is then
                    // treated like a non-successful reply.
                    RetrofitClient.eqApi.submitQuizAttempt(cQuizId, QuizAttemptRequest(submissions))
                }.getOrNull()
                if (response != null && response.isSuccessful) {
                    val res = response.body()
                    if (res != null) {
                        totalCorrect += res.correctCount
                        combinedCoins += res.coinsEarned
                        combinedXp += res.xpEarned
                        allFeedback.addAll(res.feedback)
                        // Later replies overwrite the earlier ones, so progress, lesson id and
                        // next checkpoint come from the last reply that carried them.
                        // targetLessonIdArg survives only if no reply names a lesson.
                        if (res.updatedProgress != null) {
                            updatedProgress = res.updatedProgress
                        }
                        if (!res.lessonId.isNullOrEmpty()) targetLessonId = res.lessonId
                        if (!res.nextCheckpointId.isNullOrEmpty()) nextCheckpointId = res.nextCheckpointId
                    }
                } else submissionFailed = true
            }
            // A quiz that was not taken is reported, not scored as wrong; what the others earned
            // still reaches the toolbar.
            if (submissionFailed) {
                (fragment.activity as? MainActivity)?.syncToolbarWallet(updatedProgress)
                errorState.value = "Quiz submission failed or this quiz was already completed today."
                return
            }
            
            // Integer percentage rounded down: 7 correct out of 9 gives 700 / 9 = 77, and an empty
            // question list scores 100.
            val overallScore = if (totalQuestions > 0) (totalCorrect * 100 / totalQuestions) else 100
            // Coins and XP are what the server awarded for the source quizzes. No pass flags are
            // set, so the result screen judges the combined score against the pass mark.
            val result = QuizAttemptResult(
                score = overallScore,
                correctCount = totalCorrect,
                totalQuestions = totalQuestions,
                coinsEarned = combinedCoins,
                xpEarned = combinedXp,
                feedback = allFeedback,
                updatedProgress = updatedProgress,
                lessonId = targetLessonId,
                nextCheckpointId = nextCheckpointId
            )
            resultState.value = result
            (fragment.activity as? MainActivity)?.syncToolbarWallet(result.updatedProgress)

            // Unlike the single-quiz path, this dialog is shown after every successful combined
            // submission, even when nothing was earned.
            if (fragment.isAdded && view.context != null) {
                SoundEffects.playXpSound()
                AlertDialog.Builder(fragment.requireContext())
                    .setTitle("Combined Quiz Completed! \uD83C\uDF89")
                    .setMessage("You completed all checkpoint quizzes for this lesson and earned ${result.coinsEarned} Yellow Coins and ${result.xpEarned} XP!")
                    .setPositiveButton("Awesome", null)
                    .show()
            }
        }
    } catch (e: Exception) {
        // Any exception, including one from building a dialog, ends in the same generic message,
        // and resultState keeps whatever it was last given.
        errorState.value = "Quiz submission failed or this quiz was already completed today."
    }
}
