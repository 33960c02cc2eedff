/*
 * A Robolectric test that reaches the IQ journey through the navigation drawer's menu, opens a
 * lesson's details and solve sheet, and claims the exercise. It then checks both the reloaded list
 * and the stub backend's rows. The session comes from launchSignedIn, and navigation is checked on
 * the NavController returned by nav.
 */
package com.dravilin.app.ui.iqjourney

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dravilin.app.R
import com.dravilin.app.ui.journey.awaitText
import com.dravilin.app.ui.journey.launchSignedIn
import com.dravilin.app.ui.journey.nav
import com.dravilin.app.ui.journey.rows
import com.dravilin.stubs.backend.BackendRule
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class IqJourneyFragmentTest {
    @get:Rule val backend = BackendRule()
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun drawerOpensIqLessonsWhoseSolveCompletesTheExercise() {
        // Meena: EQ 72 opens the lessons, a 2-day streak keeps the gate card up.
        launchSignedIn("meena@example.com", "meena-pass-1").use { scenario ->
            val nav = scenario.nav()
            scenario.onActivity {
                // performIdentifierAction fires the menu item's listener directly, so the drawer
                // never has to be opened.
                it.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_iq_journey, 0)
            }
            assertEquals(R.id.nav_iq_journey, nav.currentDestination?.id)
            compose.awaitText("Clear the Fog")
            compose.onNodeWithText("Memory Pegs").assertExists()
            // Both lesson cards show an Open status before either is solved.
            assertEquals(2, compose.onAllNodesWithText("Open").fetchSemanticsNodes().size)

            // Cards by displayOrder: Memory Pegs, then Clear the Fog.
            compose.onAllNodesWithText("Details")[1].performClick()
            compose.onNodeWithText("Think from facts.").assertExists()
            compose.onAllNodesWithText("Solve")[1].performClick()
            compose.onNodeWithText("Reward: 20 coins").assertExists()
            compose.onNodeWithText("Complete & Claim").performClick()
            compose.awaitText("Exercise logged successfully!")
            // The "Complete" metric's label and the card's status chip, once the list has reloaded.
            compose.waitUntil(timeoutMillis = 10_000) { compose.onAllNodesWithText("Complete").fetchSemanticsNodes().size == 2 }
            // asString turns a JSON boolean into "true", so the flag is compared as text.
            assertEquals("true", rows("userLessons", "userId" to "u-meena", "lessonId" to "l-fog").single().get("isCompleted").asString)
            // The stored coins are checked as 100 once the 20-coin reward has been claimed.
            assertEquals(100, rows("users", "id" to "u-meena").single().getAsJsonObject("progress").get("yellowCoins").asInt)

            compose.onNodeWithText("Go to Gate").performClick()
            // The gate card's button navigates to the Gurukul screen.
            assertEquals(R.id.nav_gurukul, nav.currentDestination?.id)
        }
    }
}
