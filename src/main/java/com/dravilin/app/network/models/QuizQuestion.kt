package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default. Answers are sent as option ids (QuizAnswerSubmission), so options are
 * QuizOption objects. quizId groups the questions of a combined checkpoint quiz by source quiz.
 */
data class QuizQuestion(
    @SerializedName("id") val id: String? = null,
    @SerializedName("quizId") val quizId: String? = null,
    @SerializedName("question") val question: String? = null,
    @SerializedName("questionText") val questionText: String? = null,
    @SerializedName("options") val options: List<QuizOption> = emptyList()
)
