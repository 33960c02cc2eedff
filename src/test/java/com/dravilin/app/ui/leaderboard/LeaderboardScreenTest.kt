/*
 * Robolectric tests of the leaderboard, opened after launchSignedIn against the stub backend. They
 * check the ranked entries and summary lines, reloads by the period and path chips, the score
 * dialog, and the pinned own-rank row. scrollTo moves the single lazy list until a row composes.
 * Each reload is awaited by a number that only the new data shows.
 */
package com.dravilin.app.ui.leaderboard

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import com.dravilin.app.R
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.GameResultRequest
import com.dravilin.app.ui.journey.awaitText
import com.dravilin.app.ui.journey.launchSignedIn
import com.dravilin.app.ui.journey.open
import com.dravilin.stubs.backend.BackendRule
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A tall screen keeps the hero, both chip rows and the first entries in view together. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h900dp")
class LeaderboardScreenTest {
    @get:Rule
    val backend = BackendRule()

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The one node with a scroll-to-index action is the lazy list, and it is scrolled until a node
     * containing the text composes.
     */
    private fun scrollTo(text: String) = compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text, substring = true))

    @Test
    fun chipsReloadTheRanksAndAnEntryOpensItsScores() {
        // apply navigates to the leaderboard before use, so the scenario is still closed at the
        // end.
        launchSignedIn(email = "asha@example.com", password = "asha-pass-1").apply { open(R.id.nav_leaderboard) }.use {
            // This week's total XP: aarav leads with 400; Asha is 47th, inside the list, so nothing is pinned.
            compose.awaitText("aarav")
            compose.onAllNodesWithText("400").onFirst().assertExists()
            // The own row sits inside the list, so no separate rank row is pinned.
            compose.onNodeWithText("YOUR RANK").assertDoesNotExist()
            scrollTo("Asha (You)")
            scrollTo("Scholar of the week: aarav · 400 XP · 0-day streak")
            scrollTo("Active users: 56 of 100 this month")
            scrollTo("44 more active users unlock rewards")
            scrollTo("6000 – 999999 XP")

            // Scrolling back to index 0 brings the chips into view for clicking.
            compose.onNode(hasScrollToIndexAction()).performScrollToIndex(0)
            // While a reload runs, the spinner moves the chips: each load is awaited.
            compose.onNodeWithText("Monthly").performClick()
            compose.awaitText("1238", substring = true)
            compose.onNodeWithText("IQ").performClick()
            compose.awaitText("742", substring = true)
            // The list is scrolled until the first entry's details button composes.
            compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasContentDescription("View all score details"))
            compose.onAllNodesWithContentDescription("View all score details").onFirst().performClick()
            compose.onNodeWithText("#1 aditya").assertExists()
            compose.onNodeWithText("IQ XP: 742").assertExists()
            compose.onNodeWithText("Close").performClick()
            // Close dismisses the dialog, and its title disappears with it.
            compose.onNodeWithText("#1 aditya").assertDoesNotExist()

            // The devil journey has one running score, so the period chips go away.
            compose.onNodeWithText("👹 Devil").performClick()
            compose.awaitText("194", substring = true)
            compose.onAllNodesWithText("krishna").onFirst().assertExists()
            // The period chips are gone once the Devil path is chosen.
            compose.onNodeWithText("Weekly").assertDoesNotExist()
        }
    }

    @Test
    fun ownEntryPastTheTop50IsPinnedUntilEarnedXpRanksIt() {
        launchSignedIn(email = "ravi@example.com", password = "ravi-pass-1").apply { open(R.id.nav_leaderboard) }.use { scenario ->
            compose.awaitText("Ravi (You)", substring = true)
            // Outside the top 50, the user's own rank is pinned.
            compose.onNodeWithText("YOUR RANK").assertExists()
            // A game's 50 XP takes this week's 45 (55 once the day's login is counted) past Asha's 90: 47th, in the list.
            runBlocking { RetrofitClient.eqApi.recordGameResult(GameResultRequest("m", "Zen Pop", 250)) }
            // Navigating again reloads the leaderboard with the new XP.
            scenario.open(R.id.nav_leaderboard)
            compose.awaitText("aarav")
            compose.onNodeWithText("YOUR RANK").assertDoesNotExist()
            scrollTo("Ravi (You)")
            // onFirst is used because "#47" may match more than one node.
            compose.onAllNodesWithText("#47").onFirst().assertExists()
        }
    }
}
