package com.dravilin.app.ui.quiz

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import com.dravilin.app.R
import com.dravilin.app.ui.SignedInApp
import com.dravilin.stubs.backend.BackendRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The local 12-question check-up, opened from the drawer. */
@RunWith(RobolectricTestRunner::class)
class MentalStateQuizTest {
    private val compose = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    /**
     * Taps the [index]th node with [text]. The screen scrolls (animated) in a tall column, so the
     * tap goes through the node's click action rather than a touch at a position.
     */
    private fun tap(text: String, index: Int = 0) {
        compose.onAllNodesWithText(text)[index].performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
    }

    /** Answers every question with "Never" but the last, which gets [last]. */
    private fun answer(app: SignedInApp, last: String) {
        app.openFromDrawer(R.id.nav_mental_state)
        app.waitFor("Your Mental State Check-Up")
        for (i in 0 until 11) tap("Never", i)
        compose.onNodeWithText("Answer all questions to continue").performScrollTo().assertIsNotEnabled()
        tap(last, 11)
        compose.onNodeWithText("Progress: 12 / 12").assertExists()
        compose.onNodeWithText("Check My State").assertIsEnabled()
        tap("Check My State")
    }

    @Test
    fun allAnsweredShowsTheBandAndItsButtonsNavigate() {
        SignedInApp(compose, email = "asha@example.com", password = "asha-pass-1").use { app ->
            answer(app, last = "Always")
            compose.onNodeWithText("3").assertExists()
            compose.onNodeWithText("God Mode • Stable").assertExists()
            // A screen that opened is left with Back, and the check-up taken again.
            if (app.opens(R.id.nav_community) { tap("→ Join the Community") }) {
                app.navController().popBackStack()
                answer(app, last = "Always")
            }
            if (app.opens(R.id.nav_journey) { tap("Journey") }) {
                app.navController().popBackStack()
                answer(app, last = "Always")
            }
            app.opens(R.id.nav_home) { tap("Home") }
        }
    }

    @Test
    fun scoreBandsPickExpertsGamesOrCommunity() {
        assertEquals(
            listOf(R.id.nav_community, R.id.nav_games, R.id.nav_games, R.id.nav_experts),
            listOf(10, 11, 22, 23).map(::routeDestination),
        )
    }
}
