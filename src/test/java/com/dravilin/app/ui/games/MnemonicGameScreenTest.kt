package com.dravilin.app.ui.games

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.core.os.bundleOf
import androidx.test.core.app.ActivityScenario
import com.dravilin.app.MainActivity
import com.dravilin.app.R
import com.dravilin.app.ui.journey.open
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

/** The mnemonic games: each opens by its code, is recalled to its end and recorded with its score. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class MnemonicGameScreenTest {
    @get:Rule val backend = BackendRule()
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val compose = createEmptyComposeRule(effectContext = StandardTestDispatcher())

    @Before
    fun manualClock() {
        compose.mainClock.autoAdvance = false
    }

    private fun ActivityScenario<MainActivity>.play(code: String) {
        open(R.id.nav_games, bundleOf("gameModeId" to code))
        compose.tap("Ready ", substring = true)
    }

    /** Collects the rewards and checks that the score shown is the one the games screen records for [code]. */
    private fun collect(code: String): Int {
        compose.awaitShown("Collect Rewards 🎁")
        val score = compose.texts().first { it.startsWith("Score: ") }.removePrefix("Score: ").toInt()
        compose.tap("Collect Rewards 🎁")
        // After a few games the line tells of the daily reward limit instead of the coins earned.
        val title = builtInGameModes().first { getShortCode(it.id) == code }.title
        compose.awaitShown("Finished $title! Score: $score. ", substring = true)
        assertEquals(score, rows("gameResults", "userId" to "u-asha", "gameType" to title).last().get("score").asInt)
        return score
    }

    @Test
    fun eachMnemonicGamePlaysToItsEndAndIsRecorded() = openGames().use { scenario ->
        val codes = builtInGameModes().map { getShortCode(it.id) }.filter { it == "association" || isMnemonicGame(it) }.distinct()
        assertEquals(21, codes.size)
        for (code in codes) {
            scenario.play(code)
            // Whatever option comes first is tapped, so the score is anywhere from 0 up.
            while (!compose.shows("Collect Rewards 🎁")) {
                compose.onAllNodes(hasClickAction() and !hasText("Back"))[0].performClick()
                compose.wait(16)
            }
            assertEquals(0, collect(code) % 20)
        }
    }

    @Test
    fun aRightRecallScoresTwentyAndAWrongOneNothing() = openGames().use { scenario ->
        scenario.play("keyword-helper")
        compose.tap("cat")
        compose.awaitShown("✓ Right! +20")
        compose.tap("plate")
        compose.awaitShown("✗ The answer was duck")
        compose.tap("dog")
        assertEquals(40, collect("keyword-helper"))

        // The major system takes one tap per digit, judged in order once all are in.
        scenario.play("major-phonetics")
        listOf("M", "N", "T", "R").forEach { compose.tap(it) }
        compose.awaitShown("✗ The answer was R T")
        listOf("P", "S", "L").forEach { compose.tap(it) }
        compose.awaitShown("Recall complete: 2/3 right")
        assertEquals(40, collect("major-phonetics"))
    }
}
