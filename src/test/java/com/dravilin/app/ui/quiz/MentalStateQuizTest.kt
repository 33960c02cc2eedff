package com.dravilin.app.ui.quiz

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import com.dravilin.app.AppScreens
import com.dravilin.app.MainActivity
import com.dravilin.app.R
import com.dravilin.stubs.backend.BackendRule
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The local 12-question check-up, opened from the drawer. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class MentalStateQuizTest {
    private val compose = createEmptyComposeRule()
    private val screens = AppScreens(compose)

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    /** The [index]th option [text]; the column scrolls with an animation, so the click is the node's own action. */
    private fun tap(text: String, index: Int) {
        compose.onAllNodesWithText(text)[index].performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
    }

    /** Opens the check-up from the drawer and answers every question "Never" but the last, "Always". */
    private fun answer(scenario: ActivityScenario<MainActivity>) {
        scenario.onActivity { it.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_mental_state, 0) }
        // Each answer row scrolls sideways too, so the title is awaited without scrolling to it.
        compose.waitUntil(10_000) { screens.idle(); compose.onAllNodesWithText("Your Mental State Check-Up").fetchSemanticsNodes().isNotEmpty() }
        for (i in 0 until 11) tap("Never", i)
        compose.onNodeWithText("Answer all questions to continue").assertIsNotEnabled()
        tap("Always", 11)
        compose.onNodeWithText("Progress: 12 / 12").assertExists()
        compose.onNodeWithText("Check My State").assertIsEnabled()
        tap("Check My State", 0)
        compose.onNodeWithText("God Mode • Stable").assertExists()
    }

    @Test
    fun allAnsweredShowsTheBandAndItsButtonsNavigate() {
        screens.open(email = "asha@example.com", password = "asha-pass-1").use { scenario ->
            answer(scenario)
            compose.onNodeWithText("3").assertExists()
            // A screen that opened is left with Back, and the check-up taken again.
            for ((button, destination) in listOf("→ Join the Community" to R.id.nav_community, "Journey" to R.id.nav_journey)) {
                screens.clickNavigatesTo(scenario, button, destination)
                scenario.onActivity { screens.navController(scenario).popBackStack() }
                answer(scenario)
            }
            screens.clickNavigatesTo(scenario, "Home", R.id.nav_home)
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
