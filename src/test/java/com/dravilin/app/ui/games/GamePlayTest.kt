package com.dravilin.app.ui.games

import android.Manifest
import android.app.Application
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import kotlinx.coroutines.test.StandardTestDispatcher
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.core.os.bundleOf
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dravilin.app.MainActivity
import com.dravilin.app.R
import com.dravilin.app.ui.journey.open
import com.dravilin.app.ui.journey.rows
import com.dravilin.stubs.backend.BackendRule
import com.dravilin.stubs.camera.RearCameraStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** Each cognitive drill and focus game, opened by its code, played to its end and recorded. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class GamePlayTest {
    @get:Rule val backend = BackendRule()
    // Coroutines of the screens resume on the test thread, as they would on the main thread of the app
    // (the rule's default dispatcher would resume them on the network thread).
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val compose = createEmptyComposeRule(effectContext = StandardTestDispatcher())

    @Before
    fun manualClock() {
        compose.mainClock.autoAdvance = false
    }

    private fun ActivityScenario<MainActivity>.play(code: String) {
        open(R.id.nav_games, bundleOf("gameModeId" to code))
        compose.wait(100)
    }

    private fun tapUntitled(index: Int = 0) {
        compose.onAllNodes(hasClickAction() and untitled)[index].performClick()
        compose.wait(32)
    }

    /** The text shown right after [label] on screen. */
    private fun after(label: String, count: Int = 1) = compose.texts().let { it.subList(it.indexOf(label) + 1, it.indexOf(label) + 1 + count) }

    @Test
    fun eachCognitiveDrillPlaysToItsEndAndReportsItsScore() = openGames().use { scenario ->
        // Simon: the first two colours differ, so a second tap on one pad always ends the game.
        scenario.play("simon-colors")
        compose.tap("Start Game")
        compose.awaitShown("Repeat the sequence in order!")
        repeat(2) { compose.tap("Red") }
        compose.finishAndCheckRecorded("Simon Colors")

        // Math Rapid submits a twentieth of its raw points and shows that value on its button.
        scenario.play("math-rapid")
        compose.tap("Start Game")
        val (a, op, b) = compose.texts().first { it.endsWith(" = ?") }.split(" ")
        val answer = when (op) { "+" -> a.toInt() + b.toInt(); "-" -> a.toInt() - b.toInt(); "×" -> a.toInt() * b.toInt(); else -> a.toInt() / b.toInt() }
        compose.tap("$answer")
        compose.awaitShown("Level: 2")
        val raw = compose.texts().first { it.startsWith("Score: ") }.removePrefix("Score: ").toInt()
        assertEquals(raw / 20, compose.finishAndCheckRecorded("Math Rapid"))

        // Image Prediction: the full sequence is shown once; the answer is what stood under "❓".
        scenario.play("image-prediction")
        compose.tap("Start Image Prediction!")
        val masked = after("Score: 0", 3)
        compose.awaitShown("Watch the sequence and identify the missing emoji!")
        val missing = after("Score: 0", 3)[masked.indexOf("❓")]
        compose.awaitShown("Select the missing emoji from options below!")
        compose.tap(missing)
        assertEquals(30, compose.finishAndCheckRecorded("Image Prediction"))

        // Verbal Recall: every shown word picked scores 20 each.
        scenario.play("verbal-recall")
        compose.tap("Start Verbal Recall")
        val words = after("Score: 0", 3)
        compose.awaitShown("Submit Answers")
        words.forEach { compose.tap(it) }
        compose.tap("Submit Answers")
        compose.awaitShown("Accuracy: 3/3 words recalled correctly!")
        assertEquals(60, compose.finishAndCheckRecorded("Verbal Recall"))

        // Matching Pairs: cards are turned two at a time until two known faces match.
        scenario.play("matching-pairs")
        compose.tap("🔄 Start Game / Shuffle")
        val card = SemanticsMatcher("card") { node ->
            SemanticsActions.OnClick in node.config && node.config.getOrNull(SemanticsProperties.Text)?.singleOrNull()?.text?.length in 1..2
        }
        fun turn(i: Int): String {
            compose.onAllNodes(card)[i].performClick()
            compose.wait(32)
            return compose.onAllNodes(card)[i].fetchSemanticsNode().config[SemanticsProperties.Text].single().text
        }
        val faces = mutableMapOf<Int, String>()
        var next = 0
        while (compose.texts().none { it == "Score: 50" }) {
            val pair = faces.keys.groupBy { faces[it] }.values.firstOrNull { it.size == 2 }
            if (pair != null) pair.forEach(::turn) else listOf(next++, next++).forEach { faces[it] = turn(it) }
            compose.wait(900)
        }
        assertEquals(50, compose.finishAndCheckRecorded("Matching Pairs"))

        // Stroop reports by itself once its 2.8 s run out.
        scenario.play("stroop-color")
        compose.tap("START EXECUTIVE TRAINING")
        compose.awaitShown("⏱️ TIME EXPIRED! GAME OVER!")
        compose.checkRecorded("Stroop Color Test", 0)

        // Reaction Speed scores 500 minus the reaction time in ms.
        scenario.play("reaction-speed")
        compose.tap("Start Test")
        compose.tap("TAP NOW!")
        val reaction = compose.texts().first { it.startsWith("Reaction Time: ") }
        assertEquals(reaction.substringAfter("Score: ").toInt(), compose.finishAndCheckRecorded("Reaction Speed Test"))
    }

    @Test
    fun aDecidedTurnScoresOnceAndALostDrillLetsTheRetryRun() = openGames().use { scenario ->
        // Image Prediction: a second tap on the right emoji before the next round scores nothing.
        scenario.play("image-prediction")
        compose.tap("Start Image Prediction!")
        val masked = after("Score: 0", 3)
        compose.awaitShown("Watch the sequence and identify the missing emoji!")
        val missing = after("Score: 0", 3)[masked.indexOf("❓")]
        compose.awaitShown("Select the missing emoji from options below!")
        repeat(2) { compose.tap(missing) }
        assertEquals(30, compose.finishAndCheckRecorded("Image Prediction"))

        // Number Sequence: a wrong answer shows the sequence and takes the input away.
        scenario.play("number-sequence")
        compose.tap("Start")
        compose.until { compose.texts().any { it.matches(Regex("\\d{3}")) } }
        val digits = compose.texts().first { it.matches(Regex("\\d{3}")) }
        compose.awaitShown("Enter the digit sequence:")
        compose.onNode(hasSetTextAction()).performTextInput(digits.map { (it.digitToInt() + 1) % 10 }.joinToString(""))
        compose.tap("Submit")
        compose.awaitShown("Wrong! Sequence was $digits")
        compose.onAllNodes(hasSetTextAction()).assertCountEquals(0)
        assertEquals(0, compose.finishAndCheckRecorded("Number Sequence"))

        // Stroop: the word's own name is never its ink, so tapping it loses; Retry at once starts a
        // run that the lost one's pending report does not end.
        scenario.play("stroop-color")
        compose.tap("START EXECUTIVE TRAINING")
        val word = after("Select the button matching the target condition!")[0]
        compose.onAllNodes(hasText(word) and hasClickAction()).onFirst().performClick()
        compose.awaitShown("Wrong color! GAME OVER!")
        compose.tap("RETRY DRILL")
        compose.wait(1_500)
        assertTrue(compose.shows("🎯 TAP THE INK COLOR!") && rows("gameResults", "gameType" to "Stroop Color Test").isEmpty())
    }

    @Test
    fun eachFocusGamePlaysItsFiveRoundsAndReportsItsScore() = openGames().use { scenario ->
        // Each round is tapped at its moment, shown by the screen or by the clock.
        fun rounds(code: String, title: String, tapRound: () -> Unit): Int {
            scenario.play(code)
            for (round in 1..5) {
                compose.awaitShown("Round $round/5", substring = true)
                // The round's own effect resets its state on the next frames.
                compose.wait(100)
                tapRound()
            }
            compose.until { compose.texts().any { it.startsWith("Finished $title! Score: ") && it.endsWith(" coins!") } }
            return rows("gameResults", "gameType" to title).single().get("score").asInt
        }
        assertEquals(100, rounds("breath-turn", "Breath Turn") { compose.awaitShown("Natural turn"); compose.tap("TAP") })
        assertEquals(100, rounds("fading-resonance", "Fading Resonance") {
            compose.until { compose.texts().any { it.matches(Regex("(1[89]|2\\d|30)%")) } }
            compose.tap(compose.texts().first { it.matches(Regex("(1[89]|2\\d|30)%")) })
        })
        assertEquals(100, rounds("still-point", "Still Point") { compose.awaitShown("Observe"); tapUntitled() })
        // The longer gap runs from 2.35 s to 3.2 s of each round.
        assertEquals(100, rounds("space-between", "Space Between") { compose.wait(2_700); tapUntitled() })
        // The flame's place shows only as colour, so the chosen cell is a guess: 0 to 100 points.
        val flame = rounds("single-flame", "Single Flame") { compose.awaitShown("Where was the flame?"); tapUntitled(4) }
        assertTrue(flame in 0..100 && flame % 20 == 0)
        assertEquals(flame, compose.checkRecorded("Single Flame", flame))
    }

    @Test
    fun pulseFocusReadsTheFingertipPulseAndReportsItsSignalQuality(): Unit = openGames().use { scenario ->
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA)
        RearCameraStandIn.bpm = 84
        try {
            scenario.play("pulse-focus")
            compose.tap("Start Pulse Focus")
            // The camera's frames come on the looper's clock and the game's seconds on the compose
            // clock: both move on together.
            fun camera() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            compose.until(250) { camera(); compose.shows("Signal locked \u2014 attend to each pulse") }
            val bpm = compose.texts().let { it[it.indexOf("BPM") - 1] }.toInt()
            assertTrue("bpm $bpm", bpm in 80..88)
            compose.until(250) { camera(); compose.shows("Finished Pulse Focus! Score: ", substring = true) }
            val score = compose.texts().first { it.startsWith("Finished Pulse Focus! Score: ") }.substringAfter("Score: ").substringBefore(".").toInt()
            // Steady beats give a high quality, and the score is its mean over the counted seconds.
            assertTrue("score $score", score >= 80)
            compose.checkRecorded("Pulse Focus", score)
        } finally {
            RearCameraStandIn.bpm = RearCameraStandIn.DEFAULT_BPM
        }
    }
}
