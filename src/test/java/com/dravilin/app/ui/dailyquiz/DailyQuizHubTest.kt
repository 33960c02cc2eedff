package com.dravilin.app.ui.dailyquiz

import android.os.Bundle
import android.widget.TextView
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import androidx.test.core.app.ActivityScenario
import com.dravilin.app.AppScreens
import com.dravilin.app.MainActivity
import com.dravilin.app.R
import com.dravilin.stubs.backend.Backend
import com.dravilin.stubs.backend.BackendRule
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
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
    private val screens = AppScreens(compose)

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    private fun ActivityScenario<MainActivity>.openQuiz(args: Bundle? = null) {
        onActivity { it.findNavController(R.id.nav_host_fragment_content_main).navigate(R.id.nav_quiz, args) }
        screens.idle()
    }

    private fun dialogText(): String =
        ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

    private fun asha() = Backend.table("users").single { it.get("id").asString == "u-asha" }.getAsJsonObject("progress")

    @Test
    fun hubListsBothKindsThenTheServerScoresTheAttemptAndPaysTheWallet() {
        screens.open(email = "asha@example.com", password = "asha-pass-1").use { scenario ->
            scenario.openQuiz()
            screens.waitFor("Calm Mornings")
            compose.onNodeWithText("By Age").performClick()
            compose.onNodeWithText("Ages 11-17 • Ethics", substring = true).assertExists()
            compose.onNodeWithText("Perspective").performClick()
            compose.onNodeWithText("Perspective: Ant • Empathy", substring = true).assertExists()
            compose.onNodeWithText("Today").performClick()
            // The Take button in the card of Calm Mornings (the list itself also holds the header).
            compose.onNode(hasText("Take") and hasAnyAncestor(hasAnyDescendant(hasText("Calm Mornings")) and !hasAnyDescendant(hasText("Daily quizzes"))))
                .performClick()
            screens.waitFor("You wake up late. What helps first?")
            screens.show("Take one slow breath").performClick()
            screens.show("Blame someone").performClick()
            // With a question unanswered the code keeps Submit disabled.
            screens.show("Submit").assertIsNotEnabled()
            screens.show("Plan the next bus").performClick()
            screens.show("Submit").assertIsEnabled().performClick()
            screens.waitFor("Training Session Complete!")
            // 2 of 3 right is 66, over the quiz's pass mark of 60: its 10 coins and 10 XP per right answer.
            screens.show("2/3 correct answers • Earned 10 coins and 20 XP.").assertExists()
            assertEquals("You won 20 XP and 10 gold coins!", dialogText())
            ShadowDialog.getLatestDialog().dismiss()
            // The server's feedback on the question answered wrong.
            screens.show("selectedOptionId=o-calm-2b, correctOptionId=o-calm-2a, isCorrect=false, explanation=Naming the feeling makes it smaller.")
                .assertExists()
            val attempt = Backend.table("quizAttempts").single { it.get("quizId").asString == "q-daily-calm" }
            assertEquals(66, attempt.get("score").asInt)
            assertEquals(130, asha().get("yellowCoins").asInt)
            assertEquals(580, asha().get("totalXP").asInt)
            scenario.onActivity { assertEquals("130", it.findViewById<TextView>(R.id.toolbar_yellow_coins_text).text) }

            screens.show("Retry").performClick()
            screens.waitFor("Done")
            // Opened again by id, today's finished quiz is refused by the loader's dialog.
            scenario.openQuiz(bundleOf("quizId" to "q-daily-calm"))
            compose.waitUntil(10_000) { screens.idle(); ShadowDialog.getLatestDialog()?.isShowing == true }
            assertEquals("You have already finished your today's quiz.", dialogText())
        }
    }

    @Test
    fun checkpointQuizPassedOffersTheNextCheckpointAndAFailRetries() {
        screens.open(email = "ravi@example.com", password = "ravi-pass-1").use { scenario ->
            scenario.openQuiz(bundleOf("quizId" to "q-cp-calm-1", "lessonId" to "l-calm", "checkpointId" to "cp-calm-1"))
            screens.waitFor("Tight chest and fast breath usually mean...")
            screens.show("Boredom").performClick()
            screens.show("Makes it easier to handle").performClick()
            screens.show("Submit").performClick()
            screens.waitFor("Checkpoint Retry Needed")
            screens.show("You scored 50%. Passing score: 70%.").assertExists()
            assertEquals(0, Backend.table("quizAttempts").single { it.get("userId").asString == "u-ravi" }.get("coinsEarned").asInt)
            screens.show("Try Again").performClick()
            screens.show("Worry").performClick()
            screens.show("Makes it easier to handle").performClick()
            screens.show("Submit").performClick()
            screens.waitFor("Checkpoint Cleared!")
            screens.show("Earned 20 coins and 20 XP.").assertExists()
            ShadowDialog.getLatestDialog().dismiss()
            screens.clickNavigatesTo(scenario, "Next Checkpoint", R.id.nav_checkpoint_detail)
            assertEquals("cp-calm-2", screens.navController(scenario).currentBackStackEntry?.arguments?.getString("checkpointId"))
        }
    }

    @Test
    fun aLessonQuizSentToItsCheckpointQuizzesReportsOneThatFailed() {
        screens.open(email = "ravi@example.com", password = "ravi-pass-1").use { scenario ->
            // Opened by lesson alone, the player gathers every checkpoint's questions into one quiz.
            scenario.openQuiz(bundleOf("lessonId" to "l-calm"))
            screens.waitFor("Which word names a feeling?")
            Backend.outage(path = "quizzes/q-cp-calm-3/attempt")
            screens.show("Worry").performClick()
            screens.show("Makes it easier to handle").performClick()
            screens.show("Frustrated").performClick()
            screens.show("Submit").performClick()
            screens.waitFor("Quiz submission failed or this quiz was already completed today.")
            // The quiz that went through was stored; the one that did not is not scored as wrong.
            assertEquals(100, Backend.table("quizAttempts").single { it.get("userId").asString == "u-ravi" }.get("score").asInt)
            screens.show("Submit").assertIsEnabled()
        }
    }
}
