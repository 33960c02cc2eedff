/*
 * Gson model of a user's XP totals, streaks, recent events and badge counts, with each property
 * bound to the JSON key in its SerializedName.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor, and keys missing from
 * the JSON keep zero, null or empty values.
 */
data class XPSummary(
    @SerializedName("totalXP") val totalXP: Int = 0,
    @SerializedName("weeklyXP") val weeklyXP: Int = 0,
    @SerializedName("monthlyXP") val monthlyXP: Int = 0,
    @SerializedName("currentStreak") val currentStreak: Int = 0,
    @SerializedName("longestStreak") val longestStreak: Int = 0,
    @SerializedName("lastLoginDate") val lastLoginDate: String? = null,
    @SerializedName("recentEvents") val recentEvents: List<XPEvent> = emptyList(),
    @SerializedName("eqXP") val eqXP: Int = 0,
    @SerializedName("iqXP") val iqXP: Int = 0,
    @SerializedName("eventXP") val eventXP: Int = 0,
    @SerializedName("skillXP") val skillXP: Int = 0,
    @SerializedName("totalLessonsCompleted") val totalLessonsCompleted: Int = 0,
    @SerializedName("totalSkillsUnlocked") val totalSkillsUnlocked: Int = 0,
    @SerializedName("badgeCounts") val badgeCounts: Map<String, Int> = emptyMap()
)
