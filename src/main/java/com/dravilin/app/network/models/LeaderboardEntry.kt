/*
 * Holds one leaderboard row as Gson reads it from JSON, with each property bound to its JSON key
 * by @SerializedName. The fields are grouped by score family: weekly, monthly and lifetime XP,
 * event, devil and prize data. A single row type can therefore carry whichever scope's numbers the
 * server sends, and the fields for other scopes keep their defaults.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

data class LeaderboardEntry(
    @SerializedName("rank")
    val rank: Int = 0,

    @SerializedName("user")
    val user: LeaderboardUser? = null,

    // ── Core Scores ──────────────────────────────────────────────────────

    @SerializedName("eqScore")
    val eqScore: Int = 0,
    @SerializedName("actualEqScore")
    val actualEqScore: Int = 0,

    @SerializedName("iqScore")
    val iqScore: Int = 0,

    @SerializedName("otherScore")
    val otherScore: Int = 0,

    @SerializedName("eventScore")
    val eventScore: Int = 0,

    @SerializedName("metric")
    val metric: String? = null,

    // ── Quiz/Game Scores ─────────────────────────────────────────────────

    @SerializedName("gameScore")
    val gameScore: Int? = null,

    @SerializedName("quizScore")
    val quizScore: Int? = null,

    @SerializedName("totalGamesPlayed")
    val totalGamesPlayed: Int = 0,

    @SerializedName("totalQuizAttempts")
    val totalQuizAttempts: Int? = null,

    // ── Tier ─────────────────────────────────────────────────────────────

    @SerializedName("tier")
    val tier: Tier? = null,

    // ── Weekly Scope Fields ──────────────────────────────────────────────

    @SerializedName("scope")
    val scope: String? = null,

    @SerializedName("weeklyEqXP")
    val weeklyEqXp: Int = 0,

    @SerializedName("weeklyIqXP")
    val weeklyIqXp: Int = 0,

    @SerializedName("weeklyTotalXP")
    val weeklyTotalXp: Int = 0,

    @SerializedName("weeklyEventXP")
    val weeklyEventXp: Int = 0,

    // ── Monthly Scope Fields ─────────────────────────────────────────────

    @SerializedName("monthlyEqXP")
    val monthlyEqXp: Int = 0,

    @SerializedName("monthlyIqXP")
    val monthlyIqXp: Int = 0,

    @SerializedName("monthlyTotalXP")
    val monthlyTotalXp: Int = 0,

    @SerializedName("monthlyEventXP")
    val monthlyEventXp: Int = 0,

    // ── All-Time Scope Fields ────────────────────────────────────────────

    @SerializedName("lifetimeEqXP")
    val lifetimeEqXp: Int = 0,

    @SerializedName("lifetimeIqXP")
    val lifetimeIqXp: Int = 0,

    @SerializedName("lifetimeTotalXP")
    val lifetimeTotalXp: Int = 0,

    @SerializedName("lifetimeEventXP")
    val lifetimeEventXp: Int = 0,

    @SerializedName("eventXP")
    val eventXp: Int = 0,

    // ── Devil Scope Fields ───────────────────────────────────────────────

    @SerializedName("devilDaysCompleted")
    val devilDaysCompleted: Int = 0,

    @SerializedName("devilTotalScore")
    val devilTotalScore: Int = 0,

    // ── Prize ────────────────────────────────────────────────────────────

    @SerializedName("prizeBracket")
    val prizeBracket: String? = null
)
