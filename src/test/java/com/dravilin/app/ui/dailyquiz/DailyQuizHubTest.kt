package com.dravilin.app.ui.dailyquiz

import android.app.Dialog
import android.widget.TextView
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.os.bundleOf
import com.dravilin.app.R
import com.dravilin.app.ui.SignedInApp
import com.dravilin.stubs.backend.Backend
import com.dravilin.stubs.backend.BackendRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The quiz hub (nav_quiz) against the backend replacement: lists, the player, the server's scoring. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class DailyQuizHubTest {
    // Effects run on a queued test dispatcher that the test thread drains, so the submission's
    // wallet update and reward dialog run on the main thread, as on the app's own dispatcher; the
    // default unconfined one would run them on OkHttp's thread. The tall screen shows the lists whole.
    private val compose = createEmptyComposeRule(effectContext = StandardTestDispatcher())

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    private fun dialogText(): String =
        ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

    private fun asha() = Backend.table("users").single { it.get("id").asString == "u-asha" }.getAsJsonObject("progress")

    @Test
    fun hubListsBothKindsThenTheServerScoresTheAttemptAndPaysTheWallet() {
        SignedInApp(compose, email = "asha@example.com", password = "asha-pass-1").use { app ->
            app.navigate(R.id.nav_quiz)
            app.waitFor("Calm Mornings")
            app.show("By Age").performClick()
            app.show("Ages 11-17 • Ethics").assertExists()
            app.show("Perspective").performClick()
            app.show("Perspective: Ant • Empathy").assertExists()
            app.show("Today").performClick()
            // The Take button in the card of Calm Mornings (the list itself also holds the header).
            compose.onNode(hasText("Take") and hasAnyAncestor(hasAnyDescendant(hasText("Calm Mornings")) and !hasAnyDescendant(hasText("Daily quizzes"))))
                .performClick()
            app.waitFor("You wake up late. What helps first?")
            app.show("Take one slow breath").performClick()
            app.show("Blame someone").performClick()
            // With a question unanswered the code keeps Submit disabled.
            app.show("Submit").assertIsNotEnabled()
            app.show("Plan the next bus").performClick()
            app.show("Submit").assertIsEnabled().performClick()
            app.waitFor("Training Session Complete!")
            // 2 of 3 right is 66, over the quiz's pass mark of 60: its 10 coins and 10 XP per right answer.
            app.show("2/3 correct answers • Earned 10 coins and 20 XP.").assertExists()
            assertEquals("You won 20 XP and 10 gold coins!", dialogText())
            ShadowDialog.getLatestDialog().dismiss()
            val attempt = Backend.table("quizAttempts").single { it.get("quizId").asString == "q-daily-calm" }
            assertEquals(66, attempt.get("score").asInt)
            assertEquals(130, asha().get("yellowCoins").asInt)
            assertEquals(580, asha().get("totalXP").asInt)
            app.scenario.onActivity { assertEquals("130", it.findViewById<TextView>(R.id.toolbar_yellow_coins_text).text) }

            app.show("Retry").performClick()
            app.waitFor("Done")
            // Opened again by id, today's finished quiz is refused by the loader's dialog.
            app.navigate(R.id.nav_quiz, bundleOf("quizId" to "q-daily-calm"))
            compose.waitUntil(10_000) { app.idle(); ShadowDialog.getLatestDialog()?.isShowing == true }
            assertEquals("You have already finished your today's quiz.", dialogText())
        }
    }

    @Test
    fun checkpointQuizPassedOffersTheNextCheckpointAndAFailRetries() {
        SignedInApp(compose, email = "ravi@example.com", password = "ravi-pass-1").use { app ->
            app.navigate(R.id.nav_quiz, bundleOf("quizId" to "q-cp-calm-1", "lessonId" to "l-calm", "checkpointId" to "cp-calm-1"))
            app.waitFor("Tight chest and fast breath usually mean...")
            app.show("Boredom").performClick()
            app.show("Makes it easier to handle").performClick()
            app.show("Submit").performClick()
            app.waitFor("Checkpoint Retry Needed")
            app.show("You scored 50%. Passing score: 70%.").assertExists()
            assertEquals(0, Backend.table("quizAttempts").single { it.get("userId").asString == "u-ravi" }.get("coinsEarned").asInt)
            app.show("Try Again").performClick()
            app.show("Worry").performClick()
            app.show("Makes it easier to handle").performClick()
            app.show("Submit").performClick()
            app.waitFor("Checkpoint Cleared!")
            app.show("Earned 20 coins and 20 XP.").assertExists()
            if (app.opens(R.id.nav_checkpoint_detail) { app.show("Next Checkpoint").performClick() }) {
                assertEquals("cp-calm-2", app.navController().currentBackStackEntry?.arguments?.getString("checkpointId"))
            }
        }
    }
}
