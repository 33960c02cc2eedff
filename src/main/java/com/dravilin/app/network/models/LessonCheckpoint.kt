/*
 * Gson-mapped data for one checkpoint of a lesson: its display text and order, an optional
 * exercise with a coin reward, and nested quiz and media lists.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor that Gson can use; keys
 * missing from the JSON then keep these values, such as exerciseType "none".
 */
data class LessonCheckpoint(
    @SerializedName("id")
    val id: String? = null,

    @SerializedName("lessonId")
    val lessonId: String? = null,

    @SerializedName("title")
    val title: String? = null,

    @SerializedName("description")
    val description: String? = null,

    @SerializedName("displayOrder")
    val displayOrder: Int = 0,

    @SerializedName("gameModeId")
    val gameModeId: String? = null,

    @SerializedName("exerciseTitle")
    val exerciseTitle: String? = null,

    @SerializedName("exerciseDescription")
    val exerciseDescription: String? = null,

    @SerializedName("exerciseRewardCoins")
    val exerciseRewardCoins: Int = 0,

    @SerializedName("exerciseType")
    val exerciseType: String? = "none",

    @SerializedName("quizzes")
    val quizzes: List<CheckpointQuiz>? = null,

    @SerializedName("media")
    val media: List<CheckpointMediaItem>? = null
)
