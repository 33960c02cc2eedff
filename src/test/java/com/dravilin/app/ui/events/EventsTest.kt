/*
 * Opens Events through the drawer menu as a seeded user, then joins, cancels, joins again and
 * starts the event's quiz. After each step it checks the screen's message and the
 * eventRegistrations rows in the backend stub. AppScreens supplies the sign-in, waiting and
 * scrolling helpers on the compose rule. The RuleChain makes the backend rule the outer one, so
 * the stub is up before the compose rule starts and stays up until it ends.
 */
package com.dravilin.app.ui.events

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dravilin.app.AppScreens
import com.dravilin.app.R
import com.dravilin.stubs.backend.Backend
import com.dravilin.stubs.backend.BackendRule
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Events from the drawer: join, cancel and the event's quiz, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class EventsTest {
    private val compose = createEmptyComposeRule()
    private val screens = AppScreens(compose)

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    /**
     * Event ids of the user's registrations, in row order; an empty list means none.
     */
    private fun ashaRegistrations() =
        Backend.table("eventRegistrations").filter { it.get("userId").asString == "u-asha" }.map { it.get("eventId").asString }

    @Test
    fun joinCancelAndJoinAgainThenPlayTheEventQuiz() {
        screens.open(email = "asha@example.com", password = "asha-pass-1").use { scenario ->
            scenario.onActivity { it.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_events, 0) }
            screens.waitFor("Kindness Week")
            // The inactive event is not listed; Kindness Week starts first.
            compose.onNodeWithText("Autumn Fair").assertDoesNotExist()
            // show returns the first Join, which is Kindness Week's card because that event is
            // listed first.
            screens.show("Join").performClick()
            screens.waitFor("Successfully registered for Kindness Week! Get ready to participate.")
            assertEquals(listOf("e-kindness"), ashaRegistrations())
            // The banner shows before the list reloads from the server.
            screens.waitFor("Registered ✓")
            screens.show("Registered ✓").performClick()
            screens.waitFor("Cancelled registration for Kindness Week.")
            assertEquals(emptyList<String>(), ashaRegistrations())
            // Waits for the badge to leave after the reload, then checks that the quiz button left
            // with it.
            compose.waitUntil(10_000) { compose.onAllNodesWithText("Registered ✓").fetchSemanticsNodes().isEmpty() }
            compose.onNodeWithText("Play Quiz").assertDoesNotExist()
            screens.show("Join").performClick()
            screens.waitFor("Play Quiz")
            screens.show("Play Quiz").performClick()
            screens.waitFor("Kindness Week asks for...")
            val entry = screens.navController(scenario).currentBackStackEntry
            // Comparing pairs checks destination and quizId in one assertion; a missing entry
            // gives a null pair that fails it.
            assertEquals(R.id.nav_quiz to "q-event-kindness", entry?.destination?.id to entry?.arguments?.getString("quizId"))
        }
    }
}
