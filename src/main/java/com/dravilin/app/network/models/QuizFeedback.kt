package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * Per-question feedback of a quiz attempt: the chosen and the correct option and the server's
 * explanation. The feedback list shows each entry through toString(), so a data class.
 */
data class QuizFeedback(
    @SerializedName("questionId") val questionId: String? = null,
    @SerializedName("selectedOptionId") val selectedOptionId: String? = null,
    @SerializedName("correctOptionId") val correctOptionId: String? = null,
    @SerializedName("isCorrect") val isCorrect: Boolean = false,
    @SerializedName("explanation") val explanation: String? = null
)
