/*
 * Resolves which quiz the daily-quiz screen shows and writes the outcome into Compose state
 * holders passed in by the fragment. A quiz id from the fragment arguments is tried first. Failing
 * that, a lesson id builds a synthetic checkpoint quiz from the lesson's checkpoint quizzes. With
 * neither, the hub list is loaded instead. Every path that shows a quiz sets activeQuiz, clears
 * answers and nulls result together. Loading is set true at the start and false on each exit here,
 * except the hub branch, which hands loading to loadQuizHub.
 */
package com.dravilin.app.ui.dailyquiz

import androidx.appcompat.app.AlertDialog
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.navigation.fragment.findNavController
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.DailyQuizStatus
import com.dravilin.app.network.models.Quiz
import com.dravilin.app.network.models.QuizAttemptResult
import com.dravilin.app.network.models.QuizQuestion
import com.dravilin.app.ui.common.safeText

internal suspend fun loadDailyQuiz(
    fragment: DailyQuizFragment,
    answers: SnapshotStateMap<String, String>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    activeQuiz: MutableState<Quiz?>,
    result: MutableState<QuizAttemptResult?>,
    quizzes: MutableState<List<DailyQuizStatus>>
) {
    val lessonId = fragment.arguments?.getString("lessonId")
    val checkpointId = fragment.arguments?.getString("checkpointId")
    val directQuizId = fragment.arguments?.getString("quizId")
    loading.value = true
    error.value = null
    
    // Any failure fetching the direct quiz yields null, so an unreachable or unknown quiz id falls
    // through to the lesson or hub path instead of showing an error.
    val targetQuiz = runCatching { directQuizId?.takeIf { it.isNotEmpty() }?.let { RetrofitClient.eqApi.getQuiz(it).body() } }.getOrNull()
    if (targetQuiz != null) {
        // Checkpoint quizzes skip the completion check; other types are looked up in the combined
        // daily and devil status lists.
        if (targetQuiz.quizType != "lesson_checkpoint") {
            val statuses = try {
                RetrofitClient.eqApi.getDailyQuizzes().body().orEmpty() +
                    RetrofitClient.eqApi.getDevilQuizzes().body().orEmpty()
            } catch (e: Exception) {
                error.value = "Could not load quiz status."
                loading.value = false
                return
            }
            
            // A quiz with no matching status, or one not completed, is shown normally.
            val status = statuses.find { it.quiz?.id == directQuizId }
            if (status?.completed == true) {
                // The quiz is never set on this path; the non-cancelable dialog leaves only OK,
                // which navigates up out of the screen.
                AlertDialog.Builder(fragment.requireContext())
                    .setTitle("Daily Quiz Completed")
                    .setMessage("You have already finished your today's quiz.")
                    .setPositiveButton("OK") { _, _ -> fragment.findNavController().navigateUp() }
                    .setCancelable(false)
                    .show()
                loading.value = false
                return
            }
        }
        activeQuiz.value = targetQuiz
        answers.clear()
        result.value = null
        loading.value = false
        return
    }
    
    if (lessonId.isNullOrEmpty()) { loadQuizHub(loading, error, quizzes); return }
    try {
        val lesson = RetrofitClient.eqApi.getLessonBySlug(lessonId).body()
        // Returning inside try still runs finally, so loading is cleared.
        if (lesson == null) { error.value = "Lesson not found."; return }
        val questions = mutableListOf<QuizQuestion>()
        // Checkpoints are taken in the order the lesson shows them, so the fallback's questions
        // follow the checkpoints.
        val checkpoints = lesson.checkpoints.orEmpty().sortedWith(CheckpointDisplayOrderComparator())
        
        if (!checkpointId.isNullOrEmpty()) {
            val cp = checkpoints.find { it.id == checkpointId }
            if (cp != null) {
                // Each quiz is fetched separately; a failed fetch is skipped, and a question id
                // already collected keeps its first occurrence.
                cp.quizzes.orEmpty().mapNotNull { it.id }.forEach { qId ->
                    val quizData = runCatching { RetrofitClient.eqApi.getQuiz(qId).body() }.getOrNull()
                    quizData?.questions.orEmpty().forEach { q ->
                        if (questions.none { it.id == q.id }) {
                            questions += q
                        }
                    }
                }
            }
        }
        
        // Nothing found for the requested checkpoint: collect questions from every checkpoint
        if (questions.isEmpty()) {
            // This also runs when checkpointId is absent or names no checkpoint of this lesson.
            checkpoints.forEach { cp ->
                cp.quizzes.orEmpty().mapNotNull { it.id }.forEach { qId ->
                    val quizData = runCatching { RetrofitClient.eqApi.getQuiz(qId).body() }.getOrNull()
                    quizData?.questions.orEmpty().forEach { q ->
                        if (questions.none { it.id == q.id }) {
                            questions += q
                        }
                    }
                }
            }
        }
        
        // Last resort: the lesson's own quiz
        lesson.quizId?.let { lessonQuizId ->
            if (lessonQuizId.isNotEmpty() && questions.isEmpty()) {
                // Reached only if every checkpoint source gave no questions.
                runCatching { RetrofitClient.eqApi.getQuiz(lessonQuizId).body() }.getOrNull()?.questions.orEmpty().forEach { q ->
                    if (questions.none { it.id == q.id }) {
                        questions += q
                    }
                }
            }
        }
        if (questions.isEmpty()) { error.value = "No quiz questions available for this lesson checkpoint."; return }
        val activeCheckpointId = checkpointId ?: lesson.id
        // Example: a lesson with rewardCoins 0 gets 30 coins, and the slug falls back to the
        // lesson id when the lesson has no slug.
        activeQuiz.value = Quiz(
            id = "checkpoint_$activeCheckpointId", slug = "checkpoint-${lesson.slug ?: lesson.id}", title = "${safeText(lesson.title, "Lesson")} - Checkpoint Quiz",
            description = "Answer the checkpoint questions for ${safeText(lesson.title, "Lesson")}.", quizType = "lesson_checkpoint",
            rewardCoins = if (lesson.rewardCoins > 0) lesson.rewardCoins else 30, rewardCurrencyType = "yellow", questions = questions
        )
        // Cleared after the new quiz is set so answers and a result from an earlier attempt don't
        // carry over.
        answers.clear(); result.value = null
    } catch (e: Exception) {
        // Covers failures of the lesson fetch; individual quiz fetches above are already caught
        // and skipped.
        error.value = "Could not load quiz for this lesson checkpoint."
    } finally {
        loading.value = false
    }
}
