/*
 * Wraps the submitted answers list under the JSON body key answers.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

data class QuizAttemptRequest(
    @SerializedName("answers") val answers: List<QuizAnswerSubmission>
)
