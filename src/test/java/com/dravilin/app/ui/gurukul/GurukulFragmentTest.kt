/*
 * Robolectric tests of the Gurukul screen that drive its Compose UI against the stub backend, then
 * check both what the screen shows and what the stub stores. Each test opens the screen through
 * openScreen and closes the scenario with use. The gate tests pause the compose clock, step frames
 * by hand through frames, and read the server's answer from the last AlertDialog Robolectric
 * recorded, because that answer arrives as a platform dialog rather than a composable. The rule
 * chain starts the backend before the compose rule, and signOut clears RetrofitClient's static
 * session hooks after every test.
 */
package com.dravilin.app.ui.gurukul

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.dravilin.app.R
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.ui.skills.assertOpened
import com.dravilin.app.ui.skills.openScreen
import com.dravilin.app.ui.skills.show
import com.dravilin.app.ui.skills.waitFor
import com.dravilin.stubs.backend.Backend
import com.dravilin.stubs.backend.BackendRule
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Gurukul (nav_gurukul) as Asha: EQ score 64, 320 EQ points, 120 yellow coins, a 1-day streak after the login. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class GurukulFragmentTest {
    // Effects run on a queued test dispatcher, which the test thread (the main looper's) drains, so
    // sendMoralityGate's dialogs are built there, as on the app's main dispatcher.
    private val compose = createEmptyComposeRule(effectContext = StandardTestDispatcher())

    /**
     * The backend rule is outermost, so it is up before any activity launches and is torn down
     * after the compose rule.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    @After
    fun signOut() {
        // These RetrofitClient hooks are static, so if they were left set they would carry this
        // test's session into later tests in the same JVM.
        RetrofitClient.tokenProvider = null
        RetrofitClient.onSessionExpiredListener = null
    }

    /**
     * Both texts must sit in one node's merged semantics, so the mark has to belong to that skill
     * rather than appear anywhere on screen.
     */
    private fun node(skill: String, mark: String) = compose.onNode(hasText(skill) and hasText(mark))

    /**
     * The gate's text fields keep an auto-advancing test clock from ever reporting idle (the
     * cursor blinks once one is focused), so the gate is driven with the clock paused and frames
     * stepped by hand; a frame also runs the effects the server's answer resumed.
     */
    private fun frames() = repeat(5) {
        compose.mainClock.advanceTimeByFrame()
        // Draining the main looper after each frame runs the work that was posted to the test
        // thread, including what the backend's reply resumed.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Submits the gate of Ethical Persuasion and returns the message of the dialog that answers. */
    private fun submitGate(choose: Boolean, intention: String, pledge: String): String {
        // The pause is undone only after the answer dialog is found, so the rest of the test runs
        // with a self-advancing clock again.
        compose.mainClock.autoAdvance = false
        // Clicking the marked node opens the gate form, and the hand-stepped frames let it compose
        // before its title is checked.
        node("Ethical Persuasion", "\ud83d\udd12").performClick()
        frames()
        compose.onNodeWithText("Ethical Alignment Check").assertExists()
        // With choose false the scenario question stays unanswered, which is how the refusal test
        // gets a server-side validation error.
        if (choose) compose.onNodeWithText("A) Help them correct", substring = true).performClick()
        // The two fields are found by their placeholders, so each must still be empty when it is
        // typed into.
        compose.onNodeWithText("Write at least 40 characters...").performTextInput(intention)
        compose.onNodeWithText("Write at least 30 characters...").performTextInput(pledge)
        compose.onNodeWithText("Submit").performClick()
        var answer: AlertDialog? = null
        // Each poll steps five frames, then takes the most recently shown AlertDialog; the wait
        // ends once one exists and fails after 10 seconds.
        compose.waitUntil(10_000) {
            frames()
            answer = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull()
            answer != null
        }
        compose.mainClock.autoAdvance = true
        // android.R.id.message is the TextView that holds an AlertDialog's message, and the !!
        // turns a dialog without one into a test failure.
        return answer!!.findViewById<TextView>(android.R.id.message)!!.text.toString()
    }

    @Test
    fun profileAndTreeLoadAndANodeOpensItsQuizHub() {
        openScreen(compose, R.id.nav_gurukul, "Cognitive Brain Skill Tree").use { scenario ->
            for ((label, value) in listOf("EQ" to "64", "Streak" to "1", "Coins" to "120")) node(label, value).assertExists()
            for (text in listOf("Disciple", "Mode: Transition Mode", "vihaan - 382 XP, 1d streak", "\ud83d\udcc1 Prefrontal Cortex", "\ud83d\udcc1 Hippocampus")) {
                compose.show(text).assertExists()
            }
            // A skill outside the loaded tree must not be composed at all.
            compose.onNodeWithText("Fire Escape Drill").assertDoesNotExist()

            compose.show("Memory Palace").performClick()
            compose.onNodeWithText("Quizzes for Palace Building").assertExists()
            compose.onNodeWithText("CP 1: Pick a Route").performClick()
            scenario.assertOpened(R.id.nav_checkpoint_detail, "checkpointId", "cp-memory-1")

            // Opening the checkpoint left the screen, so the tree must recompose before the same
            // node can be clicked again.
            compose.waitFor("Memory Palace")
            compose.show("Memory Palace").performClick()
            compose.onNodeWithText("\ud83d\udcd6 Exam: Complete Lesson Quiz").performClick()
            scenario.assertOpened(R.id.nav_quiz, "quizId", "quiz-memory")
        }
    }

    @Test
    fun lockedNodesOpenTheStreakLockOrTheGateWhosePassUnlocksThem() {
        openScreen(compose, R.id.nav_gurukul, "Cognitive Brain Skill Tree").use {
            // The streak-locked node shows the user's streak against the 10 days it needs.
            node("Deep Discipline", "\ud83d\udd12").performClick()
            compose.onNodeWithText("Current: 1 / 10 days").assertExists()
            compose.onNodeWithText("Go and do daily routine").performClick()

            val message = submitGate(choose = true, intention = "I want to persuade people by showing them honest evidence.", pledge = "I will never use it to deceive anyone.")
            // A chosen answer plus both texts long enough earns a score of 100 and opens the
            // skill.
            assertEquals("Your score: 100\nEthical Persuasion is open to you: 100 EQ points count toward it.", message)
            // single also asserts that exactly one gate row was stored.
            val gate = Backend.table("moralityGates").single()
            assertEquals("skill-persuasion" to "passed", gate.get("skillId").asString to gate.get("status").asString)
            // The reload after the pass shows the node open.
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("Ethical Persuasion") and hasText("\u25b6")).fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test
    fun aGateWithoutAChoiceIsRefusedWithTheServersMessage() {
        openScreen(compose, R.id.nav_gurukul, "Cognitive Brain Skill Tree").use {
            // With no choice and empty texts, the dialog shows the server's validation message
            // word for word.
            assertEquals("scenarioChoice is required", submitGate(choose = false, intention = "", pledge = ""))
            // A refused gate stores no row, and the node keeps its locked mark.
            assertEquals(0, Backend.table("moralityGates").size)
            node("Ethical Persuasion", "\ud83d\udd12").assertExists()
        }
    }
}
