// Backend replacement (test side only, never shipped): the games' results (games/results). A
// finished game is stored in "gameResults" and rewarded from its score, XP and coins of the
// currency the app asks for, into the player's wallet; past the daily number of rewarded games the
// result is still stored but earns nothing.
package com.dravilin.stubs.backend

import com.google.gson.JsonObject
import java.time.Instant

private const val COINS_PER_GAME = 20
private const val XP_PER_GAME = 50
private const val REWARDED_GAMES_PER_DAY = 10

fun Router.gameRoutes() {
    route("GET", "games/results") { call ->
        val userId = call.user.str("id")
        // Newest first; of two results stamped alike, the later stored.
        call.store.table("gameResults").filter { it.str("userId") == userId }.asReversed().sortedByDescending { it.str("playedAt") }
    }
    route("POST", "games/results") { call ->
        val userId = call.user.str("id")!!
        val modeId = call.body.required("modeId")
        val gameType = call.body.required("gameType")
        val score = call.body.get("score")?.asInt ?: throw ApiException(400, "score is required")
        if (score < 0) throw ApiException(400, "score must not be negative")
        val currency = call.body.str("rewardCurrencyType") ?: "yellow"
        if (currency !in listOf("yellow", "blue")) throw ApiException(400, "Games reward yellow or blue coins, not $currency")

        val results = call.store.table("gameResults")
        val now = Instant.now().toString()
        val today = now.take(10)
        val rewardedToday = results.count {
            it.str("userId") == userId && it.str("playedAt")?.take(10) == today && it.get("rewarded")?.asBoolean == true
        }
        val dailyLimitReached = rewardedToday >= REWARDED_GAMES_PER_DAY
        // A tenth of the score in coins and a fifth in XP, each capped per game.
        val coins = if (dailyLimitReached) 0 else (score / 10).coerceAtMost(COINS_PER_GAME)
        val xp = if (dailyLimitReached) 0 else (score / 5).coerceAtMost(XP_PER_GAME)

        val progress = call.user.getAsJsonObject("progress")
        progress.addProperty("${currency}Coins", progress.int("${currency}Coins") + coins)
        for (field in listOf("totalXP", "weeklyXP", "monthlyXP")) progress.addProperty(field, progress.int(field) + xp)
        progress.addProperty("totalGamesPlayed", progress.int("totalGamesPlayed") + 1)

        val result = JsonObject().apply {
            addProperty("id", call.store.newId("gr"))
            addProperty("userId", userId)
            addProperty("modeId", modeId)
            addProperty("gameType", gameType)
            addProperty("score", score)
            addProperty("eqPointsEarned", coins)
            addProperty("playedAt", now)
            addProperty("rewarded", !dailyLimitReached)
        }.also { results += it }
        mapOf(
            "gameResult" to result,
            "updatedProgress" to progress.deepCopy().apply {
                addProperty("id", "p-$userId")
                addProperty("userId", userId)
            },
            "xpEarned" to xp,
            "coinsEarned" to coins,
            "dailyLimitReached" to dailyLimitReached,
        )
    }
}
