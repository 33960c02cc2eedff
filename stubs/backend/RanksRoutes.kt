// Backend replacement (test side only, never shipped): the leaderboard and experts paths. Ranks are
// computed per request from the players (each one's XP per period as [eq, iq, event], devil journey
// as [days, score]): the app's users from what the store holds for them, the seed's "leaderboard"
// table for everyone else; tiers, the active-user milestone and the coin settings come from the
// seed; expert bookings spend the user's blue coins into "expertBookings".
package com.dravilin.stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDate

/** The app's period names → the table's columns; "global" is all time. */
private val PERIODS = mapOf("weekly" to "weekly", "monthly" to "monthly", "global" to "lifetime")

/** Positions in a period's [eq, iq, event] array; "xp" is their sum. */
private val METRICS = mapOf("eq" to 0, "iq" to 1, "event" to 2)

/** The leaderboard lists this many; the caller's own entry is added when it ranks lower. */
private const val TOP = 50

fun Router.ranksRoutes() {
    route("GET", "users/leaderboard") { call ->
        val period = call.query["scope"] ?: "global"
        val metric = call.query["metric"] ?: "xp"
        val column = PERIODS[period] ?: throw ApiException(400, "scope must be weekly, monthly or global")
        if (metric != "xp" && metric !in METRICS) throw ApiException(400, "metric must be xp, eq, iq or event")
        call.ranked(metric, period, call.store.players()) { xp(it, column, metric) }
    }
    // Only players who have started the devil journey are ranked; the period does not apply.
    route("GET", "devil-journey/leaderboard") { call ->
        val players = call.store.players().filter { it.getAsJsonArray("devil")[0].asInt > 0 }
        call.ranked("devil", null, players) { it.getAsJsonArray("devil")[1].asInt }
    }
    route("GET", "users/tiers") { call -> mapOf("tiers" to call.store.table("tiers")) }
    // The week's top three by total XP win; the next seven are contenders.
    route("GET", "gurukul/weekly-scholars") { call ->
        val scholars = call.store.players()
            .sortedWith(compareByDescending<JsonObject> { xp(it, "weekly", "xp") }.thenBy { it.str("username") })
            .take(10)
            .mapIndexed { index, player ->
                mapOf(
                    "rank" to index + 1,
                    "username" to player.str("username"),
                    "weeklyXP" to xp(player, "weekly", "xp"),
                    "currentStreak" to player.int("streak"),
                )
            }
        mapOf("winners" to scholars.take(3), "contenders" to scholars.drop(3))
    }
    // Active means some XP this month; rewards are distributed once the monthly target is met.
    route("GET", "users/active-users-milestones") { call ->
        val targets = call.store.seed.getAsJsonObject("milestones")
        val active = call.store.players().count { xp(it, "monthly", "xp") > 0 }
        val monthlyTarget = targets.int("monthlyTarget")
        mapOf(
            "activeUsers" to active,
            "monthlyTarget" to monthlyTarget,
            "yearlyTarget" to targets.int("yearlyTarget"),
            "distributionUnlocked" to (active >= monthlyTarget),
            "remainingUsers" to (monthlyTarget - active).coerceAtLeast(0),
            "monthStarting" to LocalDate.now().withDayOfMonth(1).toString(),
        )
    }
    route("GET", "public/coin-settings") { call -> call.store.seed.getAsJsonObject("coinSettings") }

    // Approved, active experts, most experienced first; category and need narrow the list.
    route("GET", "gurukul/experts/recommended") { call ->
        val category = call.query["category"]
        val need = call.query["need"]
        call.store.table("experts")
            .filter { it.str("approvalStatus") == "approved" && it.get("isActive").asBoolean }
            .filter { category == null || it.str("category").equals(category, ignoreCase = true) }
            .filter { need == null || "${it.str("specialty")} ${it.str("bio")}".contains(need, ignoreCase = true) }
            .sortedByDescending { it.int("experienceYears") }
    }
    route("POST", "gurukul/experts/{expertId}/book") { call ->
        val user = call.user
        val expert = call.store.table("experts").find {
            it.str("id") == call.params["expertId"] && it.str("approvalStatus") == "approved" && it.get("isActive").asBoolean
        } ?: throw ApiException(404, "Expert not found")
        val fee = expert.int("consultationFeeBlueCoins")
        val progress = user.getAsJsonObject("progress")
        if (progress.int("blueCoins") < fee) {
            throw ApiException(400, "Insufficient blue coins: $fee needed, ${progress.int("blueCoins")} held")
        }
        progress.addProperty("blueCoins", progress.int("blueCoins") - fee)
        val booking = JsonObject().apply {
            addProperty("id", call.store.newId("booking"))
            addProperty("expertId", expert.str("id"))
            addProperty("userId", user.str("id"))
            addProperty("notes", call.body.str("notes").orEmpty().trim())
            addProperty("feeBlueCoins", fee)
            addProperty("status", "requested")
        }
        call.store.table("expertBookings") += booking
        mapOf("message" to "Guidance requested from ${expert.str("name")}", "booking" to booking)
    }
}

/**
 * The seed's other players and the app's users as rows of one shape. A user's period XP is what their
 * progress holds (weeklyXP, monthlyXP, totalXP), so each recorded game, quiz or check-up moves it:
 * the part that their xpEvents mark "iq" or "event" counts there, the rest as eq.
 */
private fun Store.players(): List<JsonObject> = table("leaderboard") + table("users").map { user ->
    val id = user.str("id")
    val progress = user.getAsJsonObject("progress")
    val events = table("xpEvents").filter { it.str("userId") == id }
    fun categoryXp(category: String) = events.filter { it.str("category") == category }.sumOf { it.int("xpAmount") }
    val devil = table("devilJourneys").find { it.str("userId") == id }
    JsonObject().apply {
        addProperty("userId", id)
        addProperty("username", user.str("username"))
        addProperty("streak", progress.int("currentStreak"))
        for ((column, field) in listOf("weekly" to "weeklyXP", "monthly" to "monthlyXP", "lifetime" to "totalXP")) {
            val total = progress.int(field)
            val iq = categoryXp("iq").coerceAtMost(total)
            val event = categoryXp("event").coerceAtMost(total - iq)
            add(column, JsonArray().apply { add(total - iq - event); add(iq); add(event) })
        }
        add("devil", JsonArray().apply { add(devil?.int("devilDaysCompleted") ?: 0); add(devil?.int("devilTotalScore") ?: 0) })
    }
}

/** A player's XP in one period column for one metric; "xp" sums eq, iq and event. */
private fun xp(player: JsonObject, column: String, metric: String): Int {
    val values = player.getAsJsonArray(column).map { it.asInt }
    return METRICS[metric]?.let { values[it] } ?: values.sum()
}

/** Ranks [players] by [score] (ties by username): the top 50, plus the caller's own entry below them. */
private fun Call.ranked(metric: String, period: String?, players: List<JsonObject>, score: (JsonObject) -> Int): List<Map<String, Any?>> {
    val me = user.str("id")
    return players.sortedWith(compareByDescending(score).thenBy { it.str("username") })
        .mapIndexed { index, player -> index + 1 to player }
        .filter { (rank, player) -> rank <= TOP || player.str("userId") == me }
        .map { (rank, player) -> entry(player, rank, metric, period) }
}

/** One LeaderboardEntry: every period's XP, the devil journey and the tier of the all-time total. */
private fun Call.entry(player: JsonObject, rank: Int, metric: String, period: String?): Map<String, Any?> {
    val devil = player.getAsJsonArray("devil")
    val lifetimeTotal = xp(player, "lifetime", "xp")
    val entry = mutableMapOf<String, Any?>(
        "rank" to rank,
        "user" to mapOf("id" to player.str("userId"), "username" to player.str("username")),
        "metric" to metric,
        "scope" to period,
        "devilDaysCompleted" to devil[0].asInt,
        "devilTotalScore" to devil[1].asInt,
        "tier" to store.table("tiers").find { lifetimeTotal in it.int("min")..it.int("max") },
    )
    for (column in PERIODS.values) {
        entry["${column}EqXP"] = xp(player, column, "eq")
        entry["${column}IqXP"] = xp(player, column, "iq")
        entry["${column}EventXP"] = xp(player, column, "event")
        entry["${column}TotalXP"] = xp(player, column, "xp")
    }
    return entry
}
