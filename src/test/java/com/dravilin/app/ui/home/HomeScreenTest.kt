/*
 * Robolectric tests of the home screen and the Devil Vault, opened through AppScreens with a
 * signed-in account against the stub backend. Each test checks the visible text and then the
 * stub's stored rows through row, so every message on screen is paired with the state change
 * behind it. toolbarYellow reads the toolbar's coin label on the activity's thread. The last test
 * uses it to show that home keeps the numbers it loaded until Refresh forces a reload from the
 * server.
 */
package com.dravilin.app.ui.home

import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.dravilin.app.AppScreens
import com.dravilin.app.MainActivity
import com.dravilin.app.R
import com.dravilin.app.network.RetrofitClient
import com.dravilin.stubs.backend.Backend
import com.dravilin.stubs.backend.BackendRule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Home and the Devil Vault, from the signed-in launcher start against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    private val compose = createEmptyComposeRule()
    private val app = AppScreens(compose)

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    /**
     * RetrofitClient's token provider and expiry listener are static, so they are reset here to
     * keep sessions from leaking between tests.
     */
    @After
    fun signOut() {
        RetrofitClient.tokenProvider = null
        RetrofitClient.onSessionExpiredListener = null
    }

    private fun toolbarYellow(scenario: ActivityScenario<MainActivity>): String {
        var text = ""
        // onActivity runs the block on the main thread and returns only after it finishes, so text
        // holds the current label when it is returned.
        scenario.onActivity { text = it.findViewById<TextView>(R.id.toolbar_yellow_coins_text).text.toString() }
        return text
    }

    /**
     * Matching userId or id lets one helper read users rows, which are keyed by id, and per-user
     * rows such as devilJourneys, which are keyed by userId; single throws unless exactly one row
     * matches.
     */
    private fun row(table: String, userId: String) =
        Backend.table(table).single { it.get("userId")?.asString == userId || it.get("id")?.asString == userId }

    @Test
    fun homeLoadsEachSectionAndNamesTheOneThatFailed() {
        app.open(email = "ravi@example.com", password = "ravi-pass-1").use {
            app.waitFor("Day 3 of 365")
            for (text in listOf("Hello, Ravi", "Calm Breathing", "Calm Under Pressure", "Play a game", "Dr. Meera Shah", "+15 XP")) {
                app.show(text).assertExists()
            }
            // Ravi's Devil streak is broken, so the server refuses the day's check; the rest still shows.
            app.show("Couldn’t refresh daily vault. Showing saved data.").assertExists()
            // The refused vault check leaves the stored streak at 1.
            assertEquals(1, row("users", "u-ravi").getAsJsonObject("progress").get("currentStreak").asInt)
        }
    }

    @Test
    fun notificationsListTwoEventsOfOneAmountAndTime() {
        // Asha's seed holds two lessons of 30 XP logged in the same second.
        app.open(email = "asha@example.com", password = "asha-pass-1").use {
            app.waitFor("Day 12 of 365")
            app.show("Refresh")
            // Both entries render even though their amount and second are the same, so the list
            // does not merge them.
            assertEquals(2, compose.onAllNodesWithText("+30 XP").fetchSemanticsNodes().size)
        }
    }

    @Test
    fun eachTileOpensItsScreen() {
        app.open(email = "asha@example.com", password = "asha-pass-1").use { scenario ->
            app.waitFor("Day 12 of 365")
            val tiles = listOf(
                "Devil Vault" to R.id.nav_devil_vault,
                "Daily check-up" to R.id.nav_checkup_hub,
                "Mood check-up" to R.id.nav_mood_checkup,
                "Calm Breathing" to R.id.nav_journey,
                "Calm Under Pressure" to R.id.nav_quiz,
                "Brain games" to R.id.nav_games,
                "Dr. Meera Shah" to R.id.nav_experts,
            )
            // Each tile is tapped from home, then the back stack is popped back to home, keeping
            // home itself because inclusive is false.
            for ((tile, destination) in tiles) {
                app.clickNavigatesTo(scenario, tile, destination)
                app.navController(scenario).popBackStack(R.id.nav_home, false)
                // The greeting prefix shows home has recomposed, so the next tile can be found.
                app.waitFor("Hello, ")
            }
        }
    }

    @Test
    fun vaultRefusesCoinsWhenShortRevivesWithAnInviteAndClaimsTheOtherReferral() {
        app.open(email = "ravi@example.com", password = "ravi-pass-1").use {
            app.show("Devil Vault").performClick()
            app.waitFor("1 players active")
            app.show("Revive with coins").performClick()
            // The coin revive is refused because the account holds fewer coins than the message
            // names.
            app.waitFor("Failed to revive. Do you have 5,000 Yellow Coins?")
            app.show("Revive with invite").performClick()
            app.waitFor("Devil Streak revived using referral!")
            // Once the invite revive succeeds, the coin option is gone.
            compose.onNodeWithText("Revive with coins").assertDoesNotExist()
            app.show("Claim referral days").performClick()
            app.waitFor("Claimed catch-up days successfully!")
            val journey = row("devilJourneys", "u-ravi")
            assertEquals(true, journey.get("devilStreakActive").asBoolean)
            // The referral claim adds one bonus day, and every referral row ends up claimed.
            assertEquals(1, journey.get("devilBonusDays").asInt)
            assertEquals(listOf(true, true), Backend.table("referrals").map { it.get("claimed").asBoolean })
            assertEquals(15, row("users", "u-ravi").getAsJsonObject("progress").get("yellowCoins").asInt)
        }
    }

    @Test
    fun coinReviveShowsOnHomeOnlyAfterAForcedRefresh() {
        app.open(email = "kiran@example.com", password = "kiran-pass-1").use { scenario ->
            // No first name: the greeting falls back to the username.
            compose.onNodeWithText("Hello, kiran").assertExists()
            // app.idle runs pending work on each poll until the toolbar shows 6k, the coins loaded
            // at start.
            compose.waitUntil(timeoutMillis = 10_000) { app.idle(); toolbarYellow(scenario) == "6k" }
            app.show("Devil Vault").performClick()
            app.waitFor("Revive with coins")
            compose.onNodeWithText("Revive with coins").performClick()
            app.waitFor("Devil Streak revived successfully!")
            // A 5,000-coin revive takes 6000 down to 1000, which the toolbar would show as 1k.
            assertEquals(1000, row("users", "u-kiran").getAsJsonObject("progress").get("yellowCoins").asInt)
            app.show("Back").performClick()
            app.waitFor("Hello, ")
            // Back inside the cache time, home keeps what it had; a forced refresh reads the server.
            assertEquals("6k", toolbarYellow(scenario))
            app.show("Refresh").performClick()
            compose.waitUntil(timeoutMillis = 10_000) {
                app.idle()
                toolbarYellow(scenario) == "1k"
            }
        }
    }
}
