package com.dravilin.app.ui.events

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dravilin.app.R
import com.dravilin.app.ui.SignedInApp
import com.dravilin.stubs.backend.Backend
import com.dravilin.stubs.backend.BackendRule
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

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    private fun ashaRegistrations() =
        Backend.table("eventRegistrations").filter { it.get("userId").asString == "u-asha" }.map { it.get("eventId").asString }

    @Test
    fun joinCancelAndJoinAgainThenPlayTheEventQuiz() {
        SignedInApp(compose, email = "asha@example.com", password = "asha-pass-1").use { app ->
            app.openFromDrawer(R.id.nav_events)
            app.waitFor("Kindness Week")
            // The inactive event is not listed; Kindness Week starts first.
            compose.onNodeWithText("Autumn Fair").assertDoesNotExist()
            app.show("Join").performClick()
            app.waitFor("Successfully registered for Kindness Week! Get ready to participate.")
            assertEquals(listOf("e-kindness"), ashaRegistrations())
            // The banner shows before the list reloads from the server.
            app.waitFor("Registered ✓")
            app.show("Registered ✓").performClick()
            app.waitFor("Cancelled registration for Kindness Week.")
            assertEquals(emptyList<String>(), ashaRegistrations())
            compose.waitUntil(10_000) { compose.onAllNodesWithText("Registered ✓").fetchSemanticsNodes().isEmpty() }
            compose.onNodeWithText("Play Quiz").assertDoesNotExist()
            app.show("Join").performClick()
            app.waitFor("Play Quiz")
            app.show("Play Quiz").performClick()
            app.waitFor("Kindness Week asks for...")
            assertEquals("q-event-kindness", app.navController().currentBackStackEntry?.arguments?.getString("quizId"))
            assertEquals(R.id.nav_quiz, app.navController().currentDestination?.id)
        }
    }
}
