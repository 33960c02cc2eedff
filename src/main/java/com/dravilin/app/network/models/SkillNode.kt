/*
 * Holds one skill-tree node read through Gson, each property mapped to the JSON key in its
 * @SerializedName. The node's own tier and gateLevel sit beside per-user userStreak and userEqXp
 * values, and linkedLesson parses into a nested Lesson.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, and keys
 * absent from the JSON stay 0, false or null.
 */
data class SkillNode(
    @SerializedName("id") val id: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("tier") val tier: Int = 0,
    @SerializedName("brainArea") val brainArea: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("gateLevel") val gateLevel: Int = 0,
    @SerializedName("isUnlocked") val isUnlocked: Boolean = false,
    @SerializedName("accessLevel") val accessLevel: String? = null,
    @SerializedName("lockedReason") val lockedReason: String? = null,
    @SerializedName("skillType") val skillType: String? = null,
    @SerializedName("imagePath") val imagePath: String? = null,
    @SerializedName("linkedLessonId") val linkedLessonId: String? = null,
    @SerializedName("userStreak") val userStreak: Int = 0,
    @SerializedName("userEqXp") val userEqXp: Int = 0,
    @SerializedName("linkedLesson") val linkedLesson: Lesson? = null
)
