package com.dravilin.app.ui.games

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.dravilin.app.ui.common.resolveGameTitle
import com.dravilin.app.utils.SessionManager
import com.dravilin.app.ui.journey.rows
import com.dravilin.stubs.backend.BackendRule
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The logic and general-brain games: each opens from the list, plays its three rounds and is recorded. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class LogicAndBrainGameScreenTest {
    @get:Rule val backend = BackendRule()
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val compose = createEmptyComposeRule(effectContext = StandardTestDispatcher())

    @Before
    fun manualClock() {
        compose.mainClock.autoAdvance = false
    }

    /** Searches the list for [code]'s title and taps its Play. */
    private fun start(code: String) {
        compose.awaitShown("Play")
        compose.onNode(hasSetTextAction()).performTextReplacement(resolveGameTitle(code))
        // Play is refused until the startup wallet sync has brought the hearts.
        compose.until { SessionManager(ApplicationProvider.getApplicationContext()).getGreenCoins() > 0 }
        compose.tap("Play")
        compose.awaitShown("Round 1/3", substring = true)
    }

    /** Answers each round with [pick] (or the first option), then finishes; returns the score the rounds showed. */
    private fun play(pick: List<String>? = null): Int {
        var right = 0
        for (round in 0..2) {
            compose.awaitShown("Round ${round + 1}/3", substring = true)
            // The first clickable is Back; the options follow.
            if (pick != null) compose.tap(pick[round]) else compose.onAllNodes(hasClickAction())[1].performClick().also { compose.wait(16) }
            if (compose.shows("Correct! +20")) right++ else compose.awaitShown("Not quite. The answer is ", substring = true)
            compose.tap(if (round == 2) "Finish" else "Next")
        }
        return right * 20
    }

    private fun checkRecordedScore(code: String, score: Int) {
        val title = resolveGameTitle(code)
        // Past the daily reward limit the line names the limit instead of the earnings.
        compose.awaitShown("Finished $title! Score: $score.", substring = true)
        assertEquals(score, rows("gameResults", "userId" to "u-asha", "gameType" to title).last().get("score").asInt)
    }

    private fun playEach(codes: List<String>) = codes.forEach { code ->
        start(code)
        checkRecordedScore(code, play())
    }

    @Test
    fun eachLogicGamePlaysItsPuzzlesAndReportsItsScore() = openGames().use {
        // Number Series: two right answers and one wrong score 40; a wrong answer shows the right one.
        start("number-series")
        compose.awaitShown("1. Look at how each number changes", substring = true)
        assertEquals(40, play(listOf("32", "14", "25")))
        checkRecordedScore("number-series", 40)
        playEach(listOf("analogy-solver", "syllogism-check", "coding-decoder", "pattern-finder", "logical-deduction", "matrix-puzzle", "grid-pathfinding"))
    }

    @Test
    fun eachGeneralBrainGamePlaysItsRoundsAndReportsItsScore() = openGames().use {
        // Truth Detector: fact, spin, fact; one wrong answer costs its 20 points.
        start("truth-detector")
        compose.tap("Fact")
        compose.awaitShown("Correct! +20")
        compose.tap("Next")
        compose.tap("Fact")
        compose.awaitShown("Not quite. The answer is Spin.")
        compose.tap("Next")
        compose.tap("Fact")
        compose.tap("Finish")
        checkRecordedScore("truth-detector", 40)
        playEach(
            listOf(
                "empathy-explorer", "social-diplomat", "trigger-tracker", "mood-harmonizer", "connection-linker",
                "ethics-dilemma", "intention-auditor", "pledge-keeper", "consequence-mapper", "virtue-balance"
            )
        )
    }
}
