package com.dravilin.app.ui.games

import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.core.os.bundleOf
import androidx.test.core.app.ActivityScenario
import com.dravilin.app.MainActivity
import com.dravilin.app.R
import com.dravilin.app.ui.journey.launchSignedIn
import com.dravilin.app.ui.journey.open
import com.dravilin.app.ui.journey.rows
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf

/** Asha (2 green hearts, 120 yellow coins, two recorded games) on the games screen, opened with [args]. */
fun openGames(vararg args: Pair<String, String>): ActivityScenario<MainActivity> =
    launchSignedIn("asha@example.com", "asha-pass-1").also { it.open(R.id.nav_games, bundleOf(*args)) }

/**
 * Runs the app until [done]: network replies land, the main looper runs, and the game clock moves
 * on in steps of [stepMs] (the tests turn the clock's auto-advance off, so game time passes only here).
 */
fun ComposeTestRule.until(stepMs: Long = 64, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 20_000
    while (!done()) {
        check(System.currentTimeMillis() < deadline) { "Timed out; the screen shows ${texts()}" }
        Thread.sleep(2)
        mainClock.advanceTimeBy(stepMs)
        shadowOf(Looper.getMainLooper()).idle()
        // State that the games write outside composition (drags, timers) reaches the screen, as
        // the app's frame loop would send it on.
        Snapshot.sendApplyNotifications()
    }
}

/** Lets [ms] of game time pass. */
fun ComposeTestRule.wait(ms: Long) {
    val end = mainClock.currentTime + ms
    until { mainClock.currentTime >= end }
}

fun ComposeTestRule.shows(text: String, substring: Boolean = false) =
    onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

fun ComposeTestRule.awaitShown(text: String, substring: Boolean = false) = until { shows(text, substring) }

fun ComposeTestRule.tap(text: String, substring: Boolean = false) {
    awaitShown(text, substring)
    onAllNodesWithText(text, substring).onFirst().performClick()
    wait(16)
}

/** Every text on screen, in layout order. */
fun ComposeTestRule.texts(): List<String> =
    onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true).fetchSemanticsNodes()
        .flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }

/** Clickable areas that show no text (game pads, cells, circles). */
val untitled = SemanticsMatcher("has no text") { SemanticsProperties.Text !in it.config }

/**
 * Taps the drill's "Finish & Submit Score (n)" and checks that n is what the games screen records
 * for [title]; returns n.
 */
fun ComposeTestRule.finishAndCheckRecorded(title: String): Int {
    awaitShown("Finish & Submit Score (", substring = true)
    val score = texts().first { it.startsWith("Finish & Submit Score (") }.substringAfter("(").substringBefore(")").toInt()
    tap("Finish & Submit Score (", substring = true)
    return checkRecorded(title, score)
}

/** Waits for the games screen's result line and the stored result of [title] with [score]. */
fun ComposeTestRule.checkRecorded(title: String, score: Int): Int {
    awaitShown("Finished $title! Score: $score. Earned", substring = true)
    assertEquals(score, rows("gameResults", "userId" to "u-asha", "gameType" to title).last().get("score").asInt)
    return score
}
