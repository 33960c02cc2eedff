/*
 * Models a quiz tied to a checkpoint, including the reward it grants, as Gson parses it from JSON.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * The text fields are nullable and rewardCoins defaults to 0, so partial JSON still parses.
 */
data class CheckpointQuiz(
    @SerializedName("id") val id: String? = null,
    @SerializedName("slug") val slug: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("quizType") val quizType: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("rewardCoins") val rewardCoins: Int = 0,
    @SerializedName("rewardCurrencyType") val rewardCurrencyType: String? = null
)
