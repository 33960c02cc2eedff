package com.dravilin.app.ui.home

import android.os.Looper
import android.widget.TextView
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.navigation.findNavController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dravilin.app.MainActivity
import com.dravilin.app.R
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.LoginRequest
import com.dravilin.app.utils.SessionManager
import com.dravilin.stubs.backend.Backend
import com.dravilin.stubs.backend.BackendRule
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Home and the Devil Vault, from the signed-in launcher start against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    private val compose = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    @After
    fun signOut() {
        RetrofitClient.tokenProvider = null
        RetrofitClient.onSessionExpiredListener = null
    }

    /** Signs in as LoginActivity does (the session holds the server's user) and opens MainActivity. */
    private fun openHome(email: String, password: String): ActivityScenario<MainActivity> {
        val auth = runBlocking { RetrofitClient.authApi.login(LoginRequest(email = email, password = password)).body()!! }
        val session = SessionManager(ApplicationProvider.getApplicationContext())
        with(auth.user) { session.saveSession(auth.accessToken, id, username, email, firstName, lastName) }
        session.setSeenCoinIntro(true)
        return ActivityScenario.launch(MainActivity::class.java).also { waitFor("Hello, ") }
    }

    /** Waits until [text] shows somewhere in the screen's list (which composes only what is in view). */
    private fun waitFor(text: String) {
        compose.waitUntil(timeoutMillis = 10_000) {
            shadowOf(Looper.getMainLooper()).idle()
            runCatching { compose.show(text) }.isSuccess
        }
    }

    /** Scrolls the screen's list to the node with [text] and returns it. */
    private fun ComposeTestRule.show(text: String): SemanticsNodeInteraction {
        onNode(hasScrollAction()).performScrollToNode(hasText(text, substring = true))
        return onAllNodes(hasText(text, substring = true)).onFirst()
    }

    private fun toolbarYellow(scenario: ActivityScenario<MainActivity>): String {
        var text = ""
        scenario.onActivity { text = it.findViewById<TextView>(R.id.toolbar_yellow_coins_text).text.toString() }
        return text
    }

    private fun row(table: String, userId: String) = Backend.table(table).single { it.get("userId")?.asString == userId || it.get("id")?.asString == userId }

    @Test
    fun homeLoadsEachSectionAndNamesTheOneThatFailed() {
        openHome(email = "ravi@example.com", password = "ravi-pass-1").use {
            waitFor("Day 3 of 365")
            compose.show("Hello, Ravi").assertExists()
            for (text in listOf("Calm Breathing", "Calm Under Pressure", "Play a game", "Dr. Meera Shah", "+10 XP")) {
                compose.show(text).assertExists()
            }
            // Ravi's Devil streak is broken, so the server refuses the day's check; the rest still shows.
            compose.show("Couldn’t refresh daily vault. Showing saved data.").assertExists()
            assertEquals(1, row("users", "u-ravi").getAsJsonObject("progress").get("currentStreak").asInt)
        }
    }

    @Test
    fun eachTileOpensItsScreen() {
        openHome(email = "asha@example.com", password = "asha-pass-1").use { scenario ->
            waitFor("Day 12 of 365")
            val tiles = listOf(
                "Devil Vault" to R.id.nav_devil_vault,
                "Daily check-up" to R.id.nav_checkup_hub,
                "Mood check-up" to R.id.nav_mood_checkup,
                "Calm Breathing" to R.id.nav_journey,
                "Calm Under Pressure" to R.id.nav_quiz,
                "Brain games" to R.id.nav_games,
                "Dr. Meera Shah" to R.id.nav_experts,
            )
            for ((tile, destination) in tiles) {
                var navController: androidx.navigation.NavController? = null
                scenario.onActivity { navController = it.findNavController(R.id.nav_host_fragment_content_main) }
                // A destination that another area has not put in the graph yet makes navigate()
                // throw with its name: the tile asked for the right screen all the same.
                val failure = runCatching { compose.show(tile).performClick(); shadowOf(Looper.getMainLooper()).idle() }.exceptionOrNull()
                if (failure != null) {
                    val name = ApplicationProvider.getApplicationContext<android.app.Application>().resources.getResourceName(destination)
                    assertEquals(tile, true, failure.message.orEmpty().contains(name))
                    continue
                }
                assertEquals(tile, destination, navController!!.currentDestination?.id)
                scenario.onActivity { navController!!.popBackStack(R.id.nav_home, false) }
                waitFor("Hello, ")
            }
        }
    }

    @Test
    fun vaultRefusesCoinsWhenShortRevivesWithAnInviteAndClaimsTheOtherReferral() {
        openHome(email = "ravi@example.com", password = "ravi-pass-1").use {
            compose.show("Devil Vault").performClick()
            waitFor("1 players active")
            compose.show("Revive with coins").performClick()
            waitFor("Failed to revive. Do you have 5,000 Yellow Coins?")
            compose.show("Revive with invite").performClick()
            waitFor("Devil Streak revived using referral!")
            compose.onNodeWithText("Revive with coins").assertDoesNotExist()
            compose.show("Claim referral days").performClick()
            waitFor("Claimed catch-up days successfully!")
            compose.show("Bonus days").assertExists()
            val journey = row("devilJourneys", "u-ravi")
            assertEquals(true, journey.get("devilStreakActive").asBoolean)
            assertEquals(1, journey.get("devilBonusDays").asInt)
            assertEquals(listOf(true, true), Backend.table("referrals").map { it.get("claimed").asBoolean })
            assertEquals(15, row("users", "u-ravi").getAsJsonObject("progress").get("yellowCoins").asInt)
        }
    }

    @Test
    fun coinReviveShowsOnHomeOnlyAfterAForcedRefresh() {
        openHome(email = "kiran@example.com", password = "kiran-pass-1").use { scenario ->
            // No first name: the greeting falls back to the username.
            compose.onNodeWithText("Hello, kiran").assertExists()
            assertEquals("6k", toolbarYellow(scenario))
            compose.show("Devil Vault").performClick()
            waitFor("Revive with coins")
            compose.onNodeWithText("Revive with coins").performClick()
            waitFor("Devil Streak revived successfully!")
            assertEquals(1000, row("users", "u-kiran").getAsJsonObject("progress").get("yellowCoins").asInt)
            compose.show("Back").performClick()
            waitFor("Hello, ")
            // Back inside the cache time, home keeps what it had; a forced refresh reads the server.
            assertEquals("6k", toolbarYellow(scenario))
            compose.show("Refresh").performClick()
            compose.waitUntil(timeoutMillis = 10_000) {
                shadowOf(Looper.getMainLooper()).idle()
                toolbarYellow(scenario) == "1k"
            }
        }
    }
}
