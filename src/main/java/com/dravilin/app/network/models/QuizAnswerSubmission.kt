package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

// The option the user chose for one quiz question.
data class QuizAnswerSubmission(
    @SerializedName("questionId") val questionId: String,
    @SerializedName("optionId")   val optionId: String
)
