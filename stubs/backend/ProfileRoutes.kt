// Backend replacement (test side only, never shipped): what the Profile screen calls beyond what
// other areas serve (daily login and XP summary in HomeRoutes.kt, lessons in LessonRoutes.kt, the
// Gurukul profile in GurukulRoutes.kt): achievements, badges, the XP summary's breakdown, the
// profile and delivery address edit, and the account-deletion request.
package com.dravilin.stubs.backend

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
    route("GET", "achievements/user") { call -> mine(call, "userAchievements").sortedByDescending { it.str("unlockedAt") } }
    route("GET", "badges/user") { call -> mine(call, "userBadges").sortedByDescending { it.str("awardedAt") } }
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
 * The parts of xp/summary that the Profile screen shows beyond the home screen's: XP by kind (the
 * sum of the caller's events of each category), lessons completed, skills unlocked, badges by type.
 */
fun JsonObject.addProfileTotals(call: Call) {
    val events = mine(call, "xpEvents")
    for (category in listOf("eq", "iq", "event", "skill")) {
        addProperty("${category}XP", events.filter { it.str("category") == category }.sumOf { it.int("xpAmount") })
    }
    addProperty("totalLessonsCompleted", mine(call, "userLessons").count { it.get("isCompleted")?.asBoolean == true })
    addProperty("totalSkillsUnlocked", skillTree(call).count { it.get("isUnlocked").asBoolean })
    add("badgeCounts", JsonObject().apply {
        mine(call, "userBadges").groupingBy { it.str("badgeType") ?: "other" }.eachCount().forEach { (type, n) -> addProperty(type, n) }
    })
}
