// Backend replacement (test side only, never shipped): what the Profile screen calls: the daily
// login record, the XP summary, achievements, badges, lessons and their completions, the Gurukul
// skill tree with unlocks computed from the user's EQ XP and streak, the profile and delivery
// address edit, and the account-deletion request.
package com.dravilin.stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeParseException

private val PROFILE_FIELDS = listOf(
    "firstName", "lastName", "username", "mobileNumber", "dateOfBirth",
    "streetAddress", "city", "state", "pincode", "country", "landmark",
)

fun Router.profileRoutes() {
    route("POST", "xp/daily-login") { call ->
        val progress = call.user.getAsJsonObject("progress")
        val today = LocalDate.now(ZoneOffset.UTC)
        val last = progress.str("lastLoginDate")?.let(LocalDate::parse)
        if (last == today) {
            return@route mapOf("message" to "Daily login already recorded today", "currentStreak" to progress.int("currentStreak"),
                "longestStreak" to progress.int("longestStreak"), "updatedProgress" to progress)
        }
        // A login the day after the last one extends the streak; any gap starts it again.
        val streak = if (last == today.minusDays(1)) progress.int("currentStreak") + 1 else 1
        val xp = call.store.seed.get("dailyLoginXp").asInt
        progress.addProperty("lastLoginDate", today.toString())
        progress.addProperty("currentStreak", streak)
        progress.addProperty("longestStreak", maxOf(streak, progress.int("longestStreak")))
        for (total in listOf("totalXP", "weeklyXP", "monthlyXP")) progress.addProperty(total, progress.int(total) + xp)
        call.store.table("xpEvents") += JsonObject().apply {
            addProperty("userId", call.user.str("id"))
            addProperty("activityType", "daily_login")
            addProperty("xpAmount", xp)
            addProperty("createdAt", Instant.now().toString())
        }
        mapOf("message" to "Daily login recorded: +$xp XP, streak $streak", "xpEarned" to xp, "bonusXP" to 0,
            "currentStreak" to streak, "longestStreak" to progress.int("longestStreak"), "updatedProgress" to progress)
    }
    route("GET", "xp/summary") { call ->
        val progress = call.user.getAsJsonObject("progress")
        val events = mine(call, "xpEvents").sortedByDescending { it.str("createdAt") }
        JsonObject().apply {
            for (name in listOf("totalXP", "weeklyXP", "monthlyXP", "currentStreak", "longestStreak")) {
                addProperty(name, progress.int(name))
            }
            addProperty("lastLoginDate", progress.str("lastLoginDate"))
            add("recentEvents", JsonArray().apply { events.take(10).forEach { add(it) } })
            // Each kind of XP is the sum of the user's events of that category.
            for (category in listOf("eq", "iq", "event", "skill")) {
                addProperty("${category}XP", events.filter { it.str("category") == category }.sumOf { it.int("xpAmount") })
            }
            addProperty("totalLessonsCompleted", mine(call, "userLessons").count { it.get("isCompleted").asBoolean })
            addProperty("totalSkillsUnlocked", skillTree(call).count { it.get("isUnlocked").asBoolean })
            add("badgeCounts", JsonObject().apply {
                mine(call, "userBadges").groupingBy { it.str("badgeType") ?: "other" }.eachCount().forEach { (type, n) -> addProperty(type, n) }
            })
        }
    }
    route("GET", "achievements/user") { call -> mine(call, "userAchievements").sortedByDescending { it.str("unlockedAt") } }
    route("GET", "badges/user") { call -> mine(call, "userBadges").sortedByDescending { it.str("awardedAt") } }
    route("GET", "lessons/summary") { call -> call.store.table("lessons") }
    route("GET", "lessons/user/my-lessons") { call -> mine(call, "userLessons") }
    route("GET", "gurukul/profile") { call -> mapOf("skillTree" to skillTree(call)) }
    route("PATCH", "users/me/profile") { call ->
        val username = call.body.required("username")
        if (call.store.users.any { it !== call.user && it.str("username").equals(username, ignoreCase = true) }) {
            throw ApiException(409, "Username is already taken")
        }
        val birth = call.body.str("dateOfBirth")?.trim().orEmpty()
        if (birth.isNotEmpty()) {
            try {
                if (LocalDate.parse(birth) > LocalDate.now(ZoneOffset.UTC)) throw ApiException(400, "dateOfBirth is in the future")
            } catch (_: DateTimeParseException) {
                throw ApiException(400, "dateOfBirth must be YYYY-MM-DD")
            }
        }
        // Every field is stored as sent, empty ones included, so the form can clear them.
        for (name in PROFILE_FIELDS) call.user.addProperty(name, call.body.str(name)?.trim().orEmpty())
        call.user.publicUser()
    }
    route("POST", "users/me/account-deletion-request") { call ->
        val requests = call.store.table("accountDeletionRequests")
        if (requests.any { it.str("userId") == call.user.str("id") && it.str("status") == "pending" }) {
            throw ApiException(409, "An account deletion request is already pending")
        }
        requests += JsonObject().apply {
            addProperty("id", call.store.newId("del"))
            addProperty("userId", call.user.str("id"))
            addProperty("email", call.user.str("email"))
            addProperty("status", "pending")
            addProperty("requestedAt", Instant.now().toString())
        }
        mapOf("message" to "Deletion request received for ${call.user.str("email")}. We will verify it before deleting your data.")
    }
}

/** The signed-in user's records of a table (those whose userId is theirs), without the userId. */
private fun mine(call: Call, table: String): List<JsonObject> =
    call.store.table(table).filter { it.str("userId") == call.user.str("id") }
        .map { record -> record.deepCopy().also { it.remove("userId") } }

/**
 * The skill nodes, each unlocked once the user's EQ XP (sum of "eq" events) and current streak reach
 * the gates of its linked lesson.
 */
private fun skillTree(call: Call): List<JsonObject> {
    val eqXp = mine(call, "xpEvents").filter { it.str("category") == "eq" }.sumOf { it.int("xpAmount") }
    val streak = call.user.getAsJsonObject("progress").int("currentStreak")
    return call.store.table("skillNodes").map { node ->
        val lesson = call.store.table("lessons").find { it.str("id") == node.str("linkedLessonId") }
        val unlocked = eqXp >= (lesson?.int("requiredEqXp") ?: 0) && streak >= (lesson?.int("requiredStreak") ?: 0)
        node.deepCopy().apply {
            addProperty("isUnlocked", unlocked)
            addProperty("userEqXp", eqXp)
            addProperty("userStreak", streak)
            if (!unlocked) addProperty("lockedReason", "Needs ${lesson?.int("requiredEqXp")} EQ XP and a ${lesson?.int("requiredStreak")}-day streak")
            if (lesson != null) add("linkedLesson", lesson)
        }
    }
}
