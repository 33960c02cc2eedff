package com.dravilin.app.network

import com.dravilin.app.network.models.GameResultRequest
import com.dravilin.app.network.models.LoginRequest
import com.dravilin.stubs.backend.BackendRule
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test

/** The backend replacement's rules for recorded games, through the app's own RetrofitClient. */
class GameBackendTest {
    @get:Rule
    val backend = BackendRule()
    private val api get() = RetrofitClient.eqApi

    @Before
    fun logInRavi() = runBlocking {
        val token = RetrofitClient.authApi.login(LoginRequest(email = "ravi@example.com", password = "ravi-pass-1")).body()!!.accessToken
        RetrofitClient.tokenProvider = { token }
    }

    @After
    fun signOut() {
        RetrofitClient.tokenProvider = null
    }

    @Test
    fun rewardsFollowTheScoreUntilTheDailyLimit() = runBlocking {
        assertEquals(400, api.recordGameResult(GameResultRequest("m", "Zen Pop", -1)).code())
        assertEquals(400, api.recordGameResult(GameResultRequest("m", "Zen Pop", 10, rewardCurrencyType = "green")).code())
        // Coins are a tenth of the score and XP a fifth, capped at 20 and 50 a game.
        val first = api.recordGameResult(GameResultRequest("m", "Zen Pop", 1000)).body()!!
        assertEquals(listOf(20, 50, 35, 95), listOf(first.coinsEarned, first.xpEarned, first.updatedProgress!!.yellowCoins, first.updatedProgress!!.totalXP))
        val blue = api.recordGameResult(GameResultRequest("m", "Zen Pop", 45, rewardCurrencyType = "blue")).body()!!
        assertEquals(listOf(4, 9, 4), listOf(blue.coinsEarned, blue.xpEarned, blue.updatedProgress!!.blueCoins))
        repeat(8) { api.recordGameResult(GameResultRequest("m", "Zen Pop", 10)) }
        val late = api.recordGameResult(GameResultRequest("m", "Zen Pop", 500)).body()!!
        assertEquals(listOf(true, 0, 0, 13), listOf(late.dailyLimitReached, late.coinsEarned, late.xpEarned, late.updatedProgress!!.totalGamesPlayed))
        // Ravi's own results only, newest first.
        val history = api.getGameResults().body()!!
        assertEquals(11, history.size)
        assertEquals(500, history.first().score)
    }
}
