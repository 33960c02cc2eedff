/*
 * Holds one user's state for one lesson as a record that Gson maps from JSON, with each key fixed
 * by SerializedName so renaming a property keeps the wire name.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin emits a no-argument constructor, so any key
 * missing from the JSON is left as null, false or 0; progressPercentage is not checked against any
 * range.
 */
data class UserLesson(
    @SerializedName("id") val id: String? = null,
    @SerializedName("userId") val userId: String? = null,
    @SerializedName("lessonId") val lessonId: String? = null,
    @SerializedName("isCompleted") val isCompleted: Boolean = false,
    @SerializedName("isQuizCompleted") val isQuizCompleted: Boolean = false,
    @SerializedName("isGameCompleted") val isGameCompleted: Boolean = false,
    @SerializedName("isExerciseCompleted") val isExerciseCompleted: Boolean = false,
    @SerializedName("progressPercentage") val progressPercentage: Int = 0,
    @SerializedName("startedAt") val startedAt: String? = null,
    @SerializedName("lastAccessedAt") val lastAccessedAt: String? = null,
    @SerializedName("completedAt") val completedAt: String? = null
)
