// Backend replacement (test side only, never shipped): the quizzes/* paths (quizzes/daily and
// quizzes/history are in HomeRoutes.kt). Quizzes are rows of the "quizzes" table and their
// questions rows of "quizQuestions", which hold the correct option and never leave the server; an
// attempt is scored against them, stored in "quizAttempts" and its rewards are added to the
// caller's wallet. A checkpoint quiz is the one a lesson's checkpoint names (LessonRoutes.kt): its
// score goes on the caller's checkpoint row, from which the checkpoint's and lesson's completion follow.
package com.dravilin.stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.LocalDateTime

private const val XP_PER_CORRECT = 10
private const val DEFAULT_PASS_SCORE = 70

/** Daily and devil quizzes are hub quizzes: one attempt a day, rewarded each day they are passed. */
private fun JsonObject.isHubQuiz(): Boolean = str("quizType") == "daily" || str("quizType").orEmpty().startsWith("devil_")

private fun Call.quiz(id: String): JsonObject =
    store.table("quizzes").find { it.str("id") == id } ?: throw ApiException(404, "Quiz not found")

private fun Call.attempts(quizId: String): List<JsonObject> =
    store.table("quizAttempts").filter { it.str("userId") == user.str("id") && it.str("quizId") == quizId }

private fun Call.attemptedToday(quizId: String): JsonObject? =
    attempts(quizId).lastOrNull { it.str("submittedAt").orEmpty().startsWith(LocalDate.now().toString()) }

/** The devil quizzes, each with whether the caller attempted it today and its score. */
private fun Call.devilStatuses() = store.table("quizzes").filter { it.str("quizType").orEmpty().startsWith("devil_") }.map { quiz ->
    val attempt = attemptedToday(quiz.str("id")!!)
    mapOf("quiz" to quiz, "completed" to (attempt != null), "score" to attempt?.int("score"))
}

fun Router.quizRoutes() {
    route("GET", "quizzes/devil") { call -> call.devilStatuses() }
    // The quiz with its questions and options, without the correct answers.
    route("GET", "quizzes/{quizId}") { call ->
        val quiz = call.quiz(call.params.getValue("quizId"))
        quiz.deepCopy().apply {
            add("questions", JsonArray().apply {
                call.store.table("quizQuestions").filter { it.str("quizId") == quiz.str("id") }.forEach { question ->
                    add(question.deepCopy().apply { remove("correctOptionId"); remove("explanation") })
                }
            })
        }
    }
    route("POST", "quizzes/{quizId}/attempt") { call ->
        val quiz = call.quiz(call.params.getValue("quizId"))
        val quizId = quiz.str("id")!!
        if (quiz.isHubQuiz() && call.attemptedToday(quizId) != null) {
            throw ApiException(400, "You have already completed this quiz today.")
        }
        val chosen = call.body.getAsJsonArray("answers")?.associate { answer ->
            answer.asJsonObject.required("questionId") to answer.asJsonObject.required("optionId")
        }
        if (chosen.isNullOrEmpty()) throw ApiException(400, "answers are required")
        // Every question counts; one left unanswered counts as wrong.
        val questions = call.store.table("quizQuestions").filter { it.str("quizId") == quizId }
        val feedback = questions.map { question ->
            JsonObject().apply {
                addProperty("questionId", question.str("id"))
                addProperty("selectedOptionId", chosen[question.str("id")])
                addProperty("correctOptionId", question.str("correctOptionId"))
                addProperty("isCorrect", chosen[question.str("id")] == question.str("correctOptionId"))
                addProperty("explanation", question.str("explanation"))
            }
        }
        val correct = feedback.count { it.get("isCorrect").asBoolean }
        val score = if (questions.isEmpty()) 0 else correct * 100 / questions.size
        val passScore = quiz.get("passScore")?.asInt ?: DEFAULT_PASS_SCORE
        val passed = score >= passScore
        // The lesson checkpoint whose quiz this is, if any.
        val lesson = call.store.table("lessons").find { checkpointOf(it, quizId) != null }
        val checkpoint = lesson?.let { checkpointOf(it, quizId) }
        val checkpointRow = checkpoint?.let { call.store.checkpointRow(call.user.str("id")!!, lesson.str("id")!!, it.str("id")!!) }
        // A checkpoint or event quiz pays out on its first pass only.
        val passedBefore = call.attempts(quizId).any { it.get("passed")?.asBoolean == true } ||
            (checkpointRow?.int("score") ?: 0) >= passScore
        val rewarded = passed && (quiz.isHubQuiz() || !passedBefore)
        val coins = if (rewarded) quiz.int("rewardCoins") else 0
        val xp = if (rewarded) correct * XP_PER_CORRECT else 0

        val progress = call.user.getAsJsonObject("progress")
        val wallet = "${quiz.str("rewardCurrencyType") ?: "yellow"}Coins"
        progress.addProperty(wallet, progress.int(wallet) + coins)
        for (field in listOf("totalXP", "weeklyXP", "monthlyXP")) progress.addProperty(field, progress.int(field) + xp)
        checkpointRow?.addProperty("score", maxOf(checkpointRow.int("score"), score))
        val now = LocalDateTime.now().toString()
        call.store.table("quizAttempts") += JsonObject().apply {
            addProperty("id", call.store.newId("qa"))
            addProperty("userId", call.user.str("id"))
            addProperty("quizId", quizId)
            addProperty("score", score)
            addProperty("correctCount", correct)
            addProperty("coinsEarned", coins)
            addProperty("xpEarned", xp)
            addProperty("passed", passed)
            addProperty("status", "completed")
            addProperty("quizTypeSnapshot", quiz.str("quizType"))
            addProperty("countsForDailyTask", quiz.get("countsForDailyTask")?.asBoolean != false)
            addProperty("countsForDevilVault", quiz.get("countsForDevilVault")?.asBoolean != false)
            addProperty("submittedAt", now)
        }
        if (xp > 0) {
            call.store.table("xpEvents") += JsonObject().apply {
                addProperty("userId", call.user.str("id"))
                addProperty("activityType", "quiz")
                addProperty("xpAmount", xp)
                addProperty("createdAt", now)
            }
        }

        JsonObject().apply {
            addProperty("score", score)
            addProperty("correctCount", correct)
            addProperty("totalQuestions", questions.size)
            addProperty("coinsEarned", coins)
            addProperty("xpEarned", xp)
            add("feedback", JsonArray().apply { feedback.forEach(::add) })
            add("updatedProgress", progress.deepCopy().apply {
                addProperty("id", "p-${call.user.str("id")}")
                addProperty("userId", call.user.str("id"))
            })
            if (checkpoint != null) addCheckpoint(call, lesson, checkpoint, passScore, passed)
        }
    }
}

private fun checkpointOf(lesson: JsonObject, quizId: String): JsonObject? =
    lesson.getAsJsonArray("checkpoints")?.map { it.asJsonObject }?.find { checkpoint ->
        checkpoint.getAsJsonArray("quizzes")?.any { it.asJsonObject.str("id") == quizId } == true
    }

/** The checkpoint fields of a checkpoint quiz's result, from the lesson's checkpoint statuses. */
private fun JsonObject.addCheckpoint(call: Call, lesson: JsonObject, checkpoint: JsonObject, passScore: Int, passed: Boolean) {
    val statuses = statuses(call.store, call.user.str("id")!!, lesson)
    val index = statuses.indexOfFirst { it.str("checkpointId") == checkpoint.str("id") }
    addProperty("checkpointPassed", passed)
    addProperty("checkpointCompleted", statuses[index].bool("isCompleted"))
    addProperty("checkpointPassScore", passScore)
    addProperty("lessonId", lesson.str("id"))
    addProperty("checkpointId", checkpoint.str("id"))
    addProperty("nextCheckpointId", statuses.getOrNull(index + 1)?.str("checkpointId"))
    addProperty("lessonCompleted", statuses.all { it.bool("isCompleted") })
}
