package com.dravilin.app.ui.games

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import kotlinx.coroutines.test.StandardTestDispatcher
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.dravilin.app.R
import com.dravilin.app.ui.journey.open
import com.dravilin.app.ui.journey.rows
import com.dravilin.app.utils.SessionManager
import androidx.core.os.bundleOf
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import android.os.Looper
import com.dravilin.stubs.backend.BackendRule

/** The games screen: the list, starting a game, and recording a finished one. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class GamesFragmentTest {
    @get:Rule val backend = BackendRule()
    // Coroutines of the screens resume on the test thread, as they would on the main thread of the app
    // (the rule's default dispatcher would resume them on the network thread).
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val compose = createEmptyComposeRule(effectContext = StandardTestDispatcher())

    private val session get() = SessionManager(ApplicationProvider.getApplicationContext())

    @Before
    fun manualClock() {
        compose.mainClock.autoAdvance = false
    }

    private fun search(text: String) = compose.onNode(hasSetTextAction()).performTextReplacement(text).also { compose.wait(32) }

    @Test
    fun listShowsTheCatalogueByCategoryWithSearchChipsHistoryAndMetrics() = openGames().use {
        search("flame")
        // The history (newest first) and the metrics come from the backend replacement.
        compose.awaitShown("Score 80, coins 8", substring = true)
        assertEquals(listOf("Number Series", "Simon Colors"), compose.texts().filter { it == "Number Series" || it == "Simon Colors" })
        compose.onAllNodesWithText("Play").assertCountEquals(1)
        compose.texts().let { assertEquals(listOf("${builtInGameModes().size}", "2", "80"), listOf(it[it.lastIndexOf("Games") + 1], it[it.indexOf("Played") + 1], it[it.indexOf("Latest") + 1])) }
        assertEquals(true, compose.shows("🎯 Focus Games") && compose.shows("Single Flame"))

        // Search reads descriptions too; a chip keeps one section.
        search("emoji")
        compose.onAllNodesWithText("Play").assertCountEquals(2)
        assertEquals(true, compose.shows("📁 Memory Brain") && compose.shows("Image Prediction") && compose.shows("Matching Pairs"))
        compose.tap("🎯 Focus")
        compose.awaitShown("No games match \"emoji\" in this category.")
        val focusGames = builtInGameModes().count { getCategoryForGame(it.id) == "Focus" }
        assertEquals("$focusGames", compose.texts().let { it[it.lastIndexOf("Games") + 1] })
    }

    @Test
    fun playNeedsAGreenHeartAndTheArgumentsStartAGameOrFilterByLesson() = openGames().use { scenario ->
        search("math")
        compose.awaitShown("Score 80, coins 8", substring = true)
        session.setGreenCoins(0)
        compose.tap("Play")
        val refusal = "You need at least 1 green heart to play Math Rapid. Tap the green hearts in the toolbar to refill."
        compose.awaitShown(refusal)
        assertEquals(refusal, ShadowToast.getTextOfLatestToast())
        session.setGreenCoins(2)
        compose.tap("Play")
        compose.awaitShown("Speed arithmetic calculation challenge")

        // gameModeId may be a seeded UUID or a short code.
        scenario.open(R.id.nav_games, bundleOf("gameModeId" to "00000000-0000-0000-0000-0000000000e8"))
        compose.awaitShown("Test millisecond reflex speed")
        scenario.open(R.id.nav_games, bundleOf("gameModeId" to "stroop-color"))
        compose.awaitShown("Stroop Executive Control")
        // The creative Narrative Weaver opens the creative gym, not the memory game of that title.
        scenario.open(R.id.nav_games, bundleOf("gameModeId" to "00000000-0000-0000-0000-000000000054"))
        compose.awaitShown("Shadow Guess")
        scenario.open(R.id.nav_games, bundleOf("gameModeId" to "no-such-game"))
        compose.awaitShown("This lesson game is not available in the current app version.")

        // The lesson's checkpoints name Breathing Quest and Zen Pop.
        scenario.open(R.id.nav_games, bundleOf("lessonId" to "l-calm"))
        compose.awaitShown("Calm Breathing - Games")
        compose.onAllNodesWithText("Play").assertCountEquals(2)
        assertEquals(true, compose.shows("Zen Pop") && compose.shows("Breathing Quest"))
    }

    @Test
    fun aFinishedGameIsRecordedRewardedAndShownInTheHistory() = openGames("gameModeId" to "number-sequence").use { scenario ->
        compose.tap("Start")
        compose.until { compose.texts().any { it.matches(Regex("\\d{3}")) } }
        val digits = compose.texts().first { it.matches(Regex("\\d{3}")) }
        compose.awaitShown("Enter the digit sequence:")
        compose.onNode(hasSetTextAction()).performTextInput(digits)
        compose.tap("Submit")
        compose.awaitShown("Score: 15")
        compose.finishAndCheckRecorded("Number Sequence")

        // 15 points earn a tenth in coins and a fifth in XP; the toolbar shows the synced wallet.
        compose.awaitShown("Finished Number Sequence! Score: 15. Earned 3 XP & 1 coins!")
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("3 XP and 1 gold coins have been added to your account.", dialog.findViewById<TextView>(android.R.id.message)!!.text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        scenario.onActivity { assertEquals("121", it.findViewById<TextView>(R.id.toolbar_yellow_coins_text).text) }
        search("no such game")
        compose.awaitShown("Score 15, coins 1", substring = true)
        assertEquals("Number Sequence", compose.texts().first { it in listOf("Number Sequence", "Number Series", "Simon Colors") })

        // Share posts the result as a challenge to the community feed.
        compose.tap("Share")
        compose.awaitShown("Challenge posted to Community Forum!")
        val post = rows("communityPosts", "gameMode" to "Number Sequence").single()
        assertEquals(listOf("Asha Verma", "true", "15", "false"), listOf("author", "isChallenge", "score", "isAdmin").map { post.get(it).asString })
    }
}
