package com.dravilin.app.ui.leaderboard

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.navigation.findNavController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dravilin.app.MainActivity
import com.dravilin.app.R
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.LoginRequest
import com.dravilin.app.utils.SessionManager
import com.dravilin.stubs.backend.BackendRule
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Signs in on the backend replacement with a seed account, then opens the app on [destination]. */
internal fun launchSignedIn(email: String, password: String, destination: Int): ActivityScenario<MainActivity> {
    val auth = runBlocking { RetrofitClient.authApi.login(LoginRequest(email = email, password = password)).body()!! }
    SessionManager(ApplicationProvider.getApplicationContext()).apply {
        saveSession(token = auth.accessToken, userId = auth.user.id, username = auth.user.username, email = email, firstName = auth.user.firstName)
        setSeenCoinIntro(true)
    }
    return ActivityScenario.launch(MainActivity::class.java).onActivity {
        it.findNavController(R.id.nav_host_fragment_content_main).navigate(destination)
    }
}

internal fun ComposeTestRule.waitForText(text: String) =
    waitUntil(timeoutMillis = 10_000) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

/** A tall screen keeps the hero, both chip rows and the first entries in view together. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h900dp")
class LeaderboardScreenTest {
    @get:Rule
    val backend = BackendRule()

    @get:Rule
    val compose = createEmptyComposeRule()

    private fun scrollTo(text: String) = compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text, substring = true))

    @Test
    fun chipsReloadTheRanksAndAnEntryOpensItsScores() {
        launchSignedIn(email = "asha@example.com", password = "asha-pass-1", destination = R.id.nav_leaderboard).use {
            // This week's total XP: aarav leads with 400; Asha is 46th, inside the list, so nothing is pinned.
            compose.waitForText("400")
            compose.onAllNodesWithText("aarav").onFirst().assertExists()
            compose.onNodeWithText("YOUR RANK").assertDoesNotExist()
            scrollTo("Asha (You)")
            scrollTo("Scholar of the week: aarav · 400 XP · 0-day streak")
            scrollTo("Active users: 54 of 100 this month")
            scrollTo("46 more active users unlock rewards")
            scrollTo("6000 – 999999 XP")

            compose.onNode(hasScrollToIndexAction()).performScrollToIndex(0)
            // While a reload runs, the spinner moves the chips: each load is awaited.
            compose.onNodeWithText("Monthly").performClick()
            compose.waitForText("1238")
            compose.onNodeWithText("IQ").performClick()
            compose.waitForText("742")
            compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasContentDescription("View all score details"))
            compose.onAllNodesWithContentDescription("View all score details").onFirst().performClick()
            compose.onNodeWithText("#1 aditya").assertExists()
            compose.onNodeWithText("IQ XP: 742").assertExists()
            compose.onNodeWithText("Close").performClick()
            compose.onNodeWithText("#1 aditya").assertDoesNotExist()

            // The devil journey has one running score, so the period chips go away.
            compose.onNodeWithText("👹 Devil").performClick()
            compose.waitForText("194")
            compose.onAllNodesWithText("krishna").onFirst().assertExists()
            compose.onNodeWithText("Weekly").assertDoesNotExist()
        }
    }

    @Test
    fun ownEntryPastTheTop50IsPinned() {
        launchSignedIn(email = "ravi@example.com", password = "ravi-pass-1", destination = R.id.nav_leaderboard).use {
            compose.waitForText("Ravi (You)")
            compose.onAllNodesWithText("#54").onFirst().assertExists()
            compose.onNodeWithText("YOUR RANK").assertExists()
        }
    }
}
