/*
 * Drives each listed game screen with a manual compose clock, plays it to a known outcome, and
 * checks the score row the backend stub stores under gameResults. Every test runs inside game,
 * which opens the games screen; play then filters the list by title and starts the game once its
 * history has loaded. The press helper and the cell matcher find buttons and one-symbol tiles by
 * their semantics text, not by position on screen. Timed phases of a game move only when a test
 * waits or polls, so every wait sets how far a round has run.
 */
package com.dravilin.app.ui.games

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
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

/** Zen Pop, Nature Walk, Memory Match, Emotion Pattern, Focus Flow, the reflex games, Breathing Quest, Follow The Light, Find The Change and Slow Maze. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class GameScreens14Test {
    @get:Rule val backend = BackendRule()
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val compose = createEmptyComposeRule(effectContext = StandardTestDispatcher())

    @Before
    fun manualClock() {
        // With auto-advance off, frames and timers move only through explicit waits, so a game's
        // timed phases cannot run ahead of the taps.
        compose.mainClock.autoAdvance = false
    }

    /** Runs [body] on the games screen (JUnit wants test methods that return nothing). */
    private fun game(body: () -> Unit) = openGames().use { body() }

    /**
     * Finds the game by its title in the list and starts it with its Play button, once the history
     * shows: the wallet (and so the green heart Play needs) is synced before it loads.
     */
    private fun play(title: String) {
        compose.awaitShown("Play")
        // The only node with a set-text action is the search field; onNode fails unless exactly
        // one node matches.
        compose.onNode(hasSetTextAction()).performTextReplacement(title)
        compose.awaitShown("Score 80, coins 8", substring = true)
        compose.tap("Play")
    }

    /** Taps the first button that shows only [text] (a metric may show the same text). */
    private fun press(text: String) {
        // The node's whole text list must equal [text], so a node that merges several texts does
        // not match.
        val button = SemanticsMatcher("button $text") { node ->
            SemanticsActions.OnClick in node.config && node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } == listOf(text)
        }
        // The button may appear only after a timed phase, so this polls instead of failing at
        // once.
        compose.until { compose.onAllNodes(button).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(button).onFirst().performClick()
        compose.wait(32)
    }

    /** Clickable cells that show one emoji or symbol, in layout order. */
    private val cell = SemanticsMatcher("cell") { node ->
        SemanticsActions.OnClick in node.config && node.config.getOrNull(SemanticsProperties.Text)?.singleOrNull()?.text?.length in 1..2
    }

    /**
     * Reads the same nodes in the same order as onAllNodes(cell), so index i here is the node
     * clicked by onAllNodes(cell)[i].
     */
    private fun cells() = compose.onAllNodes(cell).fetchSemanticsNodes().map { it.config[SemanticsProperties.Text].single().text }

    @Test
    fun closingAGameReturnsToTheListWithoutRecording() = game {
        val titles = listOf(
            "Zen Pop", "Nature Walk", "Memory Match", "Emotion Pattern", "Focus Flow", "Reaction Grid", "Symbol Flash",
            "Breathing Quest", "Follow The Light", "Find The Change", "Slow Maze"
        )
        for (title in titles) {
            play(title)
            compose.tap("Back")
            compose.awaitShown("Play")
            // Leaving through Back must leave no result row for any of the eleven titles.
            assertEquals(emptyList<Any>(), rows("gameResults", "gameType" to title))
        }
    }

    @Test
    fun zenPopScoresTheFullRewardWhenEveryBubbleIsPopped() = game {
        play("Zen Pop")
        repeat(10) { compose.tap("🫧") }
        compose.checkRecorded("Zen Pop", 15)
    }

    @Test
    fun natureWalkScoresEachRightAnswerAfterListening() = game {
        play("Nature Walk")
        // Each pair is the right answer and the button that follows it; the last walk ends with
        // Finish, and three right answers give 15.
        for ((answer, next) in listOf("2" to "Next walk", "Dog" to "Next walk", "2" to "Finish")) {
            compose.tap("Start walk")
            compose.awaitShown("Choose what you heard.")
            press(answer)
            compose.awaitShown("Correct!")
            compose.tap(next)
        }
        compose.checkRecorded("Nature Walk", 15)
    }

    @Test
    fun memoryMatchScalesTheRewardByTheMovesTaken() = game {
        play("Memory Match")
        val known = mutableMapOf<Int, String>()
        val matched = mutableSetOf<Int>()
        var next = 0
        var moves = 0
        fun turn(i: Int): String {
            compose.onAllNodes(cell)[i].performClick()
            compose.wait(32)
            return cells().getOrElse(i) { "" }.also { known[i] = it }
        }
        while (cells().isNotEmpty()) {
            // Among faces seen but not yet matched, any two indices with the same face are turned
            // next.
            val pair = known.filterKeys { it !in matched }.entries.groupBy { it.value }.values.firstOrNull { it.size == 2 }?.map { it.key }
            val first = pair?.get(0) ?: next++
            val face = turn(first)
            // If no pair is known, the second card is a seen card with the face just turned, else
            // the next unseen index.
            val second = pair?.get(1) ?: known.entries.firstOrNull { it.key != first && it.key !in matched && it.value == face }?.key ?: next++
            val face2 = turn(second)
            moves++
            if (face == face2) matched += listOf(first, second) else compose.wait(900)
        }
        // Integer division: 6 moves give 20, 8 moves give 120 / 8 = 15.
        compose.checkRecorded("Memory Match", 20 * 6 / moves)
    }

    @Test
    fun emotionPatternScoresTheRightFeelings() = game {
        play("Emotion Pattern")
        // The fourth answer is wrong: four of five right.
        listOf("Sad", "Angry", "Joyful", "Bored", "Anxious").forEach(::press)
        compose.checkRecorded("Emotion Pattern", 16)
    }

    @Test
    fun focusFlowScoresEveryCatchOfTheMovingTarget() = game {
        play("Focus Flow")
        repeat(10) { compose.tap("🎯") }
        compose.checkRecorded("Focus Flow", 25)
    }

    @Test
    fun reflexGamesScoreEachLitCellAndEachCaughtSymbol() = game {
        play("Reaction Grid")
        repeat(5) { compose.tap("🟩") }
        compose.checkRecorded("Reaction Grid", 15)

        // A catch on a symbol that is not the star takes one back.
        play("Symbol Flash")
        val decoys = listOf("🔷", "🔺", "🟣", "🌙", "🍀", "🔶")
        var wrongCaught = false
        // Each poll presses Catch! on the star, and on a decoy only once; the loop ends when the
        // Catch! button is gone.
        compose.until {
            val shown = compose.texts()
            if ("⭐" in shown) press("Catch!")
            else if (!wrongCaught && shown.any { it in decoys }) press("Catch!").also { wrongCaught = true }
            !compose.shows("Catch!")
        }
        // Integer division: 45 / 4 = 11.
        compose.checkRecorded("Symbol Flash", 3 * 15 / 4)
    }

    @Test
    fun breathingQuestScoresEachFollowedStep() = game {
        play("Breathing Quest")
        compose.tap("Start")
        repeat(2) { listOf("I'm breathing in", "I'm holding", "I'm breathing out").forEach { compose.tap(it) } }
        compose.checkRecorded("Breathing Quest", 15)
    }

    @Test
    fun followTheLightScoresEachPathTracedWithoutASlip() = game {
        play("Follow The Light")
        repeat(3) { round ->
            val path = mutableListOf<Int>()
            // Each new lamp position is added to the path in order. A lamp seen on several polls
            // in a row is added once. Polling stops at the prompt.
            compose.until {
                cells().indexOf("💡").let { if (it >= 0 && path.lastOrNull() != it) path += it }
                compose.shows("Your turn: trace the path")
            }
            // The last round is traced wrong from its first lamp.
            if (round == 2) path[0] = (path[0] + 1) % 9
            // In the last round the first index is moved one along and wraps within nine cells: 4
            // becomes 5, 8 becomes 0.
            compose.onAllNodes(cell)[path[0]].performClick()
            compose.wait(32)
            // Only the first two rounds are traced in full; the last stops after its wrong first
            // tap.
            if (round < 2) path.drop(1).forEach { compose.onAllNodes(cell)[it].performClick(); compose.wait(32) }
        }
        // Two traced paths out of three: 50 / 3 = 16.
        compose.checkRecorded("Follow The Light", 2 * 25 / 3)
    }

    @Test
    fun findTheChangeScoresEachChangeFound() = game {
        play("Find The Change")
        repeat(5) {
            compose.awaitShown("After")
            val texts = compose.texts()
            // Both grids are the nine texts after their labels. The one After text not among
            // Before is the change.
            val before = texts.subList(texts.indexOf("Before") + 1, texts.indexOf("Before") + 10)
            val after = texts.subList(texts.indexOf("After") + 1, texts.indexOf("After") + 10)
            compose.tap(after.single { it !in before })
        }
        compose.checkRecorded("Find The Change", 20)
    }

    @Test
    fun slowMazeCostsPointsForEachBumpAndRushedStep() = game {
        play("Slow Maze")
        // A bump into the edge, then calm steps to the flag, the last one rushed.
        press("↑")
        for (arrow in listOf("→", "→", "↓", "↓", "↓", "→", "→")) {
            // A 700 ms gap keeps each step calm. The final ↓ follows without a wait, so it is the
            // rushed one.
            compose.wait(700)
            press(arrow)
        }
        press("↓")
        // 25 minus 2 for the bump and 2 for the rushed step gives 21.
        compose.checkRecorded("Slow Maze", 25 - 2 * 2)
    }
}
