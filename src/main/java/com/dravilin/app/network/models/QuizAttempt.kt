/*
 * Holds one quiz attempt record mapped by Gson from JSON keys named like each property; ids,
 * status, timestamp and age stay null when absent.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so missing counters read 0 and both counts-for flags read true.
 */
data class QuizAttempt(
    @SerializedName("id") val id: String? = null,
    @SerializedName("quizId") val quizId: String? = null,
    @SerializedName("score") val score: Int = 0,
    @SerializedName("correctCount") val correctCount: Int = 0,
    @SerializedName("coinsEarned") val coinsEarned: Int = 0,
    @SerializedName("status") val status: String? = null,
    @SerializedName("quizTypeSnapshot") val quizTypeSnapshot: String? = null,
    @SerializedName("countsForDailyTask") val countsForDailyTask: Boolean = true,
    @SerializedName("countsForDevilVault") val countsForDevilVault: Boolean = true,
    @SerializedName("ageAtAttempt") val ageAtAttempt: Int? = null,
    @SerializedName("submittedAt") val submittedAt: String? = null
)
