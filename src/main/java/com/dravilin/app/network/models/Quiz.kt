/*
 * Describes one quiz as mapped from JSON through Gson field names, with its questions, age range
 * and reward settings.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * Text and age fields stay null when the JSON omits them, while both counting flags default to
 * true, rewardCoins to 0 and questions to an empty list.
 */
data class Quiz(
    @SerializedName("id") val id: String? = null,
    @SerializedName("slug") val slug: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("quizType") val quizType: String? = null,
    @SerializedName("minAge") val minAge: Int? = null,
    @SerializedName("maxAge") val maxAge: Int? = null,
    @SerializedName("perspectiveRole") val perspectiveRole: String? = null,
    @SerializedName("scenarioCategory") val scenarioCategory: String? = null,
    @SerializedName("countsForDailyTask") val countsForDailyTask: Boolean = true,
    @SerializedName("countsForDevilVault") val countsForDevilVault: Boolean = true,
    @SerializedName("description") val description: String? = null,
    @SerializedName("languageCode") val languageCode: String? = null,
    @SerializedName("rewardCoins") val rewardCoins: Int = 0,
    @SerializedName("rewardCurrencyType") val rewardCurrencyType: String? = null,
    @SerializedName("questions") val questions: List<QuizQuestion> = emptyList()
)
