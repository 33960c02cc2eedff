/*
 * Holds one daily quiz, whether it was completed and its score, as parsed by Gson.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

data class DailyQuizStatus(
    @SerializedName("quiz") val quiz: Quiz? = null,
    @SerializedName("completed") val completed: Boolean = false,
    @SerializedName("score") val score: Int? = null
)
