package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * One answer choice of a QuizQuestion. An option without an id cannot be selected.
 */
data class QuizOption(
    @SerializedName("id") val id: String? = null,
    @SerializedName("optionText") val optionText: String? = null
)
