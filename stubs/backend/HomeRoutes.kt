// Backend replacement (test side only, never shipped): what the home screen reads (daily login and
// XP, lesson summaries, recommended experts, daily quizzes, game and quiz history; today's check-up
// is in CheckupRoutes) and the Devil Vault's devil-journey paths, all computed from the store's tables.
package com.dravilin.stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.LocalDateTime

private const val DAILY_LOGIN_XP = 10
private const val WEEK_BONUS_XP = 50
private const val REVIVE_COST_YELLOW = 5_000

internal fun today(): String = LocalDate.now().toString()

/** The rows of [table] that belong to the caller, newest first by [dateField]. */
internal fun Call.own(table: String, dateField: String): List<JsonObject> =
    store.table(table).filter { it.str("userId") == user.str("id") }.sortedByDescending { it.str(dateField) }

private fun Call.progress(): JsonObject = user.getAsJsonObject("progress")

fun Router.homeRoutes() {
    // Once a day: the streak grows when yesterday was the last login and restarts otherwise.
    route("POST", "xp/daily-login") { call ->
        val progress = call.progress()
        val last = progress.str("lastLoginDate")
        if (last == today()) {
            return@route mapOf("message" to "Already checked in today", "currentStreak" to progress.int("currentStreak"),
                "longestStreak" to progress.int("longestStreak"), "updatedProgress" to progress)
        }
        val streak = if (last == LocalDate.now().minusDays(1).toString()) progress.int("currentStreak") + 1 else 1
        val bonus = if (streak % 7 == 0) WEEK_BONUS_XP else 0
        val xp = DAILY_LOGIN_XP + bonus
        progress.addProperty("currentStreak", streak)
        progress.addProperty("longestStreak", maxOf(streak, progress.int("longestStreak")))
        progress.addProperty("lastLoginDate", today())
        for (field in listOf("totalXP", "weeklyXP", "monthlyXP")) progress.addProperty(field, progress.int(field) + xp)
        call.store.table("xpEvents") += JsonObject().apply {
            addProperty("userId", call.user.str("id"))
            addProperty("activityType", "daily_login")
            addProperty("xpAmount", xp)
            addProperty("createdAt", LocalDateTime.now().toString())
        }
        mapOf("message" to "Daily login recorded", "xpEarned" to DAILY_LOGIN_XP, "bonusXP" to bonus,
            "currentStreak" to streak, "longestStreak" to progress.int("longestStreak"), "updatedProgress" to progress)
    }
    route("GET", "xp/summary") { call ->
        val progress = call.progress()
        JsonObject().apply {
            for (field in listOf("totalXP", "weeklyXP", "monthlyXP", "currentStreak", "longestStreak", "lastLoginDate")) {
                add(field, progress.get(field))
            }
            add("recentEvents", JsonArray().apply { call.own("xpEvents", "createdAt").take(10).forEach(::add) })
            addProfileTotals(call)
        }
    }
    // A daily quiz is completed when the caller has an attempt at it dated today.
    route("GET", "quizzes/daily") { call ->
        val attempts = call.own("quizAttempts", "submittedAt").filter { it.str("submittedAt").orEmpty().startsWith(today()) }
        call.store.table("quizzes").filter { it.str("quizType") == "daily" }.map { quiz ->
            val attempt = attempts.find { it.str("quizId") == quiz.str("id") }
            mapOf("quiz" to quiz, "completed" to (attempt != null), "score" to attempt?.int("score"))
        }
    }
    route("GET", "quizzes/history") { call -> call.own("quizAttempts", "submittedAt") }

    route("GET", "devil-journey/status") { call ->
        val journey = call.journey()
        val season = call.store.seed.getAsJsonObject("devilSeason")
        val journeys = call.store.table("devilJourneys")
        JsonObject().apply {
            for (field in listOf("devilDaysCompleted", "devilTotalScore", "devilBonusDays", "devilStreakActive")) {
                add(field, journey.get(field))
            }
            addProperty("seasonDays", season.int("seasonDays"))
            addProperty("yearlyTarget", season.int("yearlyTarget"))
            addProperty("globalActiveUsers", journeys.count { it.get("devilStreakActive").asBoolean })
            // The prize pool unlocks with everyone's score against the yearly target, up to 100%.
            addProperty("prizeScalePercent", minOf(100f, journeys.sumOf { it.int("devilTotalScore") } * 100f / season.int("yearlyTarget")))
            add("todayTasks", call.todayTasks())
            add("prizes", season.get("prizes"))
        }
    }
    // Counts today once all four tasks are done; a broken streak must be revived first.
    route("POST", "devil-journey/check-day") { call ->
        val journey = call.journey()
        if (!journey.get("devilStreakActive").asBoolean) throw ApiException(400, "Devil streak is broken. Revive it to continue.")
        val tasks = call.todayTasks()
        if (tasks.get("allCompleted").asBoolean && journey.str("lastCountedDate") != today()) {
            journey.addProperty("devilDaysCompleted", journey.int("devilDaysCompleted") + 1)
            journey.addProperty("devilTotalScore", journey.int("devilTotalScore") + tasks.int("dailyScore"))
            journey.addProperty("lastCountedDate", today())
        }
        tasks
    }
    route("POST", "devil-journey/streak-revive") { call ->
        val journey = call.journey()
        if (journey.get("devilStreakActive").asBoolean) throw ApiException(400, "Devil streak is already active")
        when (call.body.required("type")) {
            "coins" -> {
                val progress = call.progress()
                if (progress.int("yellowCoins") < REVIVE_COST_YELLOW) {
                    throw ApiException(400, "Reviving costs $REVIVE_COST_YELLOW yellow coins")
                }
                progress.addProperty("yellowCoins", progress.int("yellowCoins") - REVIVE_COST_YELLOW)
            }
            "invite" -> {
                val referral = call.unclaimedReferrals().firstOrNull() ?: throw ApiException(400, "No unclaimed invite referral found")
                referral.addProperty("claimed", true)
            }
            else -> throw ApiException(400, "type must be coins or invite")
        }
        journey.addProperty("devilStreakActive", true)
        mapOf("message" to "Devil streak revived", "devilStreakActive" to true)
    }
    // Each unclaimed referral is worth one catch-up day.
    route("POST", "devil-journey/referral-claim") { call ->
        val referrals = call.unclaimedReferrals()
        if (referrals.isEmpty()) throw ApiException(400, "No referrals available to claim")
        referrals.forEach { it.addProperty("claimed", true) }
        val journey = call.journey()
        journey.addProperty("devilBonusDays", journey.int("devilBonusDays") + referrals.size)
        mapOf("message" to "Claimed ${referrals.size} catch-up days", "daysClaimed" to referrals.size)
    }
}

/** The caller's vault record, started (streak active, nothing done) on first use. */
private fun Call.journey(): JsonObject =
    store.table("devilJourneys").find { it.str("userId") == user.str("id") }
        ?: JsonObject().apply {
            addProperty("userId", user.str("id"))
            addProperty("devilDaysCompleted", 0)
            addProperty("devilTotalScore", 0)
            addProperty("devilBonusDays", 0)
            addProperty("devilStreakActive", true)
        }.also { store.table("devilJourneys") += it }

private fun Call.unclaimedReferrals(): List<JsonObject> =
    store.table("referrals").filter { it.str("referrerId") == user.str("id") && it.get("claimed")?.asBoolean != true }

/** Today's four tasks from today's rows of the caller; each score is the best of the day. */
private fun Call.todayTasks(): JsonObject {
    val day = today()
    val checkup = own("checkups", "checkupDate").filter { it.str("checkupDate") == day }.maxOfOrNull { it.int("totalScore") }
    val lesson = own("userLessons", "completedAt").filter { it.str("completedAt").orEmpty().startsWith(day) }.maxOfOrNull { it.int("score") }
    val quiz = own("quizAttempts", "submittedAt")
        .filter { it.str("submittedAt").orEmpty().startsWith(day) && it.get("countsForDevilVault")?.asBoolean != false }
        .maxOfOrNull { it.int("score") }
    val game = own("gameResults", "playedAt").filter { it.str("playedAt").orEmpty().startsWith(day) }.maxOfOrNull { it.int("score") }
    val scores = listOf(checkup, lesson, quiz, game)
    return JsonObject().apply {
        listOf("checkup", "lesson", "quiz", "game").forEachIndexed { i, task ->
            addProperty("${task}Done", scores[i] != null)
            addProperty("${task}Score", scores[i] ?: 0)
        }
        addProperty("allCompleted", scores.all { it != null })
        addProperty("dailyScore", scores.sumOf { it ?: 0 })
    }
}
