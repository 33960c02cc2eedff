/*
 * Tests two check-ups reached from MainActivity through the AppScreens helper, which wraps the
 * compose rule. The mood check-up is scored on the device and stored in SessionManager. The daily
 * check-up is submitted to the backend, which scores it, stores a row and awards XP. A RuleChain
 * brings up the backend around the compose rule. After each test the static token provider and the
 * session-expiry listener on RetrofitClient are cleared, so that a later test does not inherit a
 * signed-in client.
 */
package com.dravilin.app.ui.checkup

import android.view.View
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.dravilin.app.AppScreens
import com.dravilin.app.R
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.utils.SessionManager
import com.dravilin.stubs.backend.Backend
import com.dravilin.stubs.backend.BackendRule
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The mood check-up (kept on the device) and the daily mental-health check-up (scored by the server). */
@RunWith(RobolectricTestRunner::class)
class CheckupTest {
    /**
     * Not a rule by itself; it takes part only through the chain below, which fixes its order
     * relative to the backend.
     */
    private val compose = createEmptyComposeRule()
    private val app = AppScreens(compose)

    /**
     * BackendRule is the outer rule, so the backend is ready before the compose rule and torn down
     * after it.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    @After
    fun signOut() {
        // These fields are static on RetrofitClient and outlive the activity, so they are cleared
        // by hand.
        RetrofitClient.tokenProvider = null
        RetrofitClient.onSessionExpiredListener = null
    }

    /** The card title of question [n] ("3. Did you…"). */
    private fun question(n: Int) = SemanticsMatcher("question $n") { node ->
        node.config.getOrNull(SemanticsProperties.Text)?.any { it.text.startsWith("$n. ") } == true
    }

    @Test
    fun moodCheckupScoresInvertsNegativeHabitsKeepsTheScoreAndRetakes() {
        app.open(email = "asha@example.com", password = "asha-pass-1").use { scenario ->
            scenario.onActivity { it.findViewById<View>(R.id.fab).performClick() }
            app.waitFor("1. Did you wake up")
            // "Yes, fully" to all: 7 good habits give 2 each, the 5 bad ones (inverted) give 0.
            for (n in 1..12) app.clickBelow(question(n), "Yes, fully")
            app.show("Finish Routine Check-Up").performClick()
            // 24 is the maximum, 12 questions × 2; 14 / 24 is about 58.3%, shown as 58%.
            app.waitFor("14 / 24 pts")
            app.show("58%").assertExists()
            app.show("Struggling • Inconsistent Routine").assertExists()
            app.show("Average discipline.").assertExists()
            val session = SessionManager(ApplicationProvider.getApplicationContext())
            // The score and today's date are kept on the device; the home card reads them back
            // below.
            assertEquals(14, session.getMoodCheckupScore())
            assertEquals(LocalDate.now().toString(), session.getMoodCheckupDate())
            app.show("Home").performClick()
            app.waitFor("Done today (score 14).")
            app.show("Mood check-up").performClick()
            app.waitFor("14 / 24 pts")
            app.show("Retake Check-Up").performClick()
            // Retake clears the answers, so Finish stays disabled until every question is answered
            // again.
            app.show("Finish Routine Check-Up").assertIsNotEnabled()
        }
    }

    @Test
    fun dailyCheckupIsScoredByTheServerPaysXpAndOpensExperts() {
        app.open(email = "asha@example.com", password = "asha-pass-1").use { scenario ->
            app.show("Daily check-up").performClick()
            // This history entry comes from the server, which shows the screen has loaded the
            // user's earlier check-ups.
            app.waitFor("2025-01-09 mood 9, stress 4, energy 8")
            // Another device spends coins meanwhile: the submit's progress brings the toolbar up to date.
            runBlocking { RetrofitClient.eqApi.purchaseHealthCoins() }
            // Questions 1 to 4 are answered "Often" and 5 to 12 "Never".
            for (n in 1..12) app.clickBelow(question(n), if (n <= 4) "Often" else "Never")
            app.show("Submit Check-Up").performClick()
            app.waitFor("Daily Checkup Complete: +25 XP awarded!")
            for (text in listOf("Balanced • Calm", "4/12", "0/12", "12/12", "Elevated risk indicators")) app.show(text).assertExists()
            val stored = Backend.table("checkups").single { it.get("checkupDate").asString == LocalDate.now().toString() }
            // The server's scores: mood 4, stress 0, energy 12, total 8, matching the 4/12, 0/12
            // and 12/12 shown on screen.
            assertEquals(listOf(4, 0, 12, 8), listOf("moodScore", "stressScore", "energyScore", "totalScore").map { stored.get(it).asInt })
            // 595 includes the 25 XP reported in the completion message.
            assertEquals(595, Backend.table("users").single { it.get("id").asString == "u-asha" }
                .getAsJsonObject("progress").get("totalXP").asInt)
            // 120 seed gold minus the 30 spent by purchaseHealthCoins gives 90.
            scenario.onActivity { assertEquals("90", it.findViewById<TextView>(R.id.toolbar_yellow_coins_text).text.toString()) }
            app.clickNavigatesTo(scenario, "Match with clinical →", R.id.nav_experts)
            // The expert link passes its specialty as a navigation argument.
            assertEquals("clinical", app.navController(scenario).currentBackStackEntry?.arguments?.getString("specialty"))
        }
    }
}
