// Backend replacement (test side only, never shipped): the quizzes/* paths. Quizzes are rows of
// the "quizzes" table and their questions rows of "quizQuestions", which hold the correct option
// and never leave the server; an attempt is scored against them, stored in "quizAttempts" and its
// rewards are added to the caller's wallet. Lesson checkpoint quizzes name their lesson, checkpoint
// and checkpoint order, from which the next checkpoint and the lesson's completion follow.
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

/** The hub list of [quizzes], each with whether the caller attempted it today and its score. */
private fun Call.statuses(quizzes: List<JsonObject>) = quizzes.map { quiz ->
    val attempt = attemptedToday(quiz.str("id")!!)
    mapOf("quiz" to quiz, "completed" to (attempt != null), "score" to attempt?.int("score"))
}

fun Router.quizRoutes() {
    route("GET", "quizzes/daily") { call -> call.statuses(call.store.table("quizzes").filter { it.str("quizType") == "daily" }) }
    route("GET", "quizzes/devil") { call ->
        call.statuses(call.store.table("quizzes").filter { it.str("quizType").orEmpty().startsWith("devil_") })
    }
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
        // A checkpoint or event quiz pays out on its first pass only.
        val passedBefore = call.attempts(quizId).any { it.get("passed")?.asBoolean == true }
        val rewarded = passed && (quiz.isHubQuiz() || !passedBefore)
        val coins = if (rewarded) quiz.int("rewardCoins") else 0
        val xp = if (rewarded) correct * XP_PER_CORRECT else 0

        val progress = call.user.getAsJsonObject("progress")
        val wallet = "${quiz.str("rewardCurrencyType") ?: "yellow"}Coins"
        progress.addProperty(wallet, progress.int(wallet) + coins)
        for (field in listOf("totalXP", "weeklyXP", "monthlyXP")) progress.addProperty(field, progress.int(field) + xp)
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
            if (quiz.str("quizType") == "lesson_checkpoint") addCheckpoint(call, quiz, passScore, passed, passedBefore)
        }
    }
}

/** The checkpoint fields of a checkpoint quiz's result: its lesson's next checkpoint and completion. */
private fun JsonObject.addCheckpoint(call: Call, quiz: JsonObject, passScore: Int, passed: Boolean, passedBefore: Boolean) {
    val lessonQuizzes = call.store.table("quizzes")
        .filter { it.str("quizType") == "lesson_checkpoint" && it.str("lessonId") == quiz.str("lessonId") }
        .sortedBy { it.int("checkpointOrder") }
    val next = lessonQuizzes.firstOrNull { it.int("checkpointOrder") > quiz.int("checkpointOrder") }
    addProperty("checkpointPassed", passed)
    // A checkpoint stays completed once any attempt at it has passed.
    addProperty("checkpointCompleted", passed || passedBefore)
    addProperty("checkpointPassScore", passScore)
    addProperty("lessonId", quiz.str("lessonId"))
    addProperty("checkpointId", quiz.str("checkpointId"))
    addProperty("nextCheckpointId", next?.str("checkpointId"))
    addProperty("lessonCompleted", lessonQuizzes.all { lq -> call.attempts(lq.str("id")!!).any { it.get("passed")?.asBoolean == true } })
}
