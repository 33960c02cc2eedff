/*
 * Robolectric tests of the journey screen, opened through the launchSignedIn and open helpers
 * against the stub backend. The first test filters lessons by path, sub-mode and search text, and
 * swipes each path's row of modes to reach the last one. The second test follows each card's
 * dialogs into games, checkpoint, exercise and lesson detail, checking the destination and its
 * arguments on the NavController. After each one it pops back and waits for the list to recompose
 * before the next click.
 */
package com.dravilin.app.ui.journey

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import kotlinx.coroutines.test.StandardTestDispatcher
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextClearance
import com.dravilin.app.R
import com.dravilin.stubs.backend.BackendRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

// A phone's width with real text widths, and a tall screen so the lazy lists compose every card.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h2000dp")
class JourneyFragmentTest {
    /**
     * The backend rule and the compose rule are separate rules, so the stub's tables are read
     * directly through rows.
     */
    @get:Rule val backend = BackendRule()
    // The screens' coroutines resume on the test thread, as on the app's main thread, not on the HTTP client's.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val compose = createEmptyComposeRule(effectContext = StandardTestDispatcher())

    @Test
    fun pathSubModeAndSearchFilterLessonsWithProgress() {
        launchSignedIn("asha@example.com", "asha-pass-1").use { scenario ->
            scenario.open(R.id.nav_journey)
            compose.onNodeWithText("EQ").performClick()
            compose.onNodeWithText("Lost Mode").performClick()
            compose.awaitText("Calm Breathing")
            // One of three checkpoints done in the store.
            compose.onNodeWithText("33%").assertExists()
            compose.onNodeWithText("Kind Words").assertExists()
            compose.onNodeWithText("Monk Mode").performClick()
            // Switching to Monk Mode swaps the list to that mode's lessons.
            compose.onNodeWithText("Quiet Focus").assertExists()
            compose.onNodeWithText("Calm Breathing").assertDoesNotExist()
            compose.onNodeWithText("Lost Mode").performClick()
            // The search field is the only node with a set-text action, and typing filters the
            // list to matching titles.
            compose.onNode(hasSetTextAction()).performTextInput("kind")
            compose.onNodeWithText("Calm Breathing").assertDoesNotExist()
            compose.onNodeWithText("Kind Words").assertExists()
            compose.onNode(hasSetTextAction()).performTextClearance()
            // Clearing the search restores the full list of the mode.
            compose.onNodeWithText("Calm Breathing").assertExists()
            // The last modes of a row lie past the screen's edge: a swipe brings them in.
            for ((path, mode) in listOf("EQ" to "God Mode", "IQ" to "Polymath Mode", "PQ" to "Commander Mode")) {
                compose.onNodeWithText(path).performClick()
                // Only the scrollable row that has this mode as a child is swiped, so the other
                // rows stay put.
                compose.onNode(hasScrollAction() and hasAnyChild(hasText(mode))).performTouchInput { swipeLeft() }
                // A tap while the row still flings only stops it.
                compose.mainClock.advanceTimeBy(3_000)
                // assertIsDisplayed fails if the swipe did not bring the mode on screen.
                compose.onNodeWithText(mode).assertIsDisplayed().performClick()
                compose.onNodeWithText("$mode – Overview").assertExists()
            }
        }
    }

    @Test
    fun startLessonAndDialogsOpenDetailGamesCheckpointAndExercises() {
        launchSignedIn("asha@example.com", "asha-pass-1").use { scenario ->
            val nav = scenario.nav()
            scenario.open(R.id.nav_journey)
            compose.onNodeWithText("Lost Mode").performClick()
            compose.awaitText("Kind Words")

            // Cards: Calm Breathing, then Kind Words.
            compose.onAllNodesWithText("Games")[0].performClick()
            compose.onNodeWithText("CP 1: Notice the breath").performClick()
            assertEquals(R.id.nav_games, nav.currentDestination?.id)
            assertEquals("breathing-quest", nav.currentBackStackEntry?.arguments?.getString("gameModeId"))
            // popBackStack runs on the main thread through onActivity.
            scenario.onActivity { nav.popBackStack() }

            // Going back recomposes the list, so the next button is awaited before it is clicked.
            compose.awaitText("Quiz")
            compose.onAllNodesWithText("Quiz")[0].performClick()
            compose.onNodeWithText("CP 1: Notice the breath").performClick()
            assertEquals(R.id.nav_checkpoint_detail, nav.currentDestination?.id)
            assertEquals("cp-calm-1", nav.currentBackStackEntry?.arguments?.getString("checkpointId"))
            scenario.onActivity { nav.popBackStack() }

            compose.awaitText("Exercise")
            compose.onAllNodesWithText("Exercise")[0].performClick()
            compose.onNodeWithText("Calm minute").assertExists()
            compose.onNodeWithText("Start").performClick()
            assertEquals(R.id.nav_lesson_detail, nav.currentDestination?.id)
            // The exercise's Start opens lesson detail with openExercise set.
            assertEquals(true, nav.currentBackStackEntry?.arguments?.getBoolean("openExercise"))
            scenario.onActivity { nav.popBackStack() }

            compose.awaitText("Start Lesson")
            // Index 1 is the second card's Start Lesson button.
            compose.onAllNodesWithText("Start Lesson")[1].performClick()
            // Navigation is polled because it happens only after the start has gone through the
            // backend.
            compose.waitUntil(10_000) { nav.currentDestination?.id == R.id.nav_lesson_detail }
            assertEquals("l-kind", nav.currentBackStackEntry?.arguments?.getString("lessonId"))
            // Starting the lesson stores exactly one userLessons row for it.
            assertEquals(1, rows("userLessons", "userId" to "u-asha", "lessonId" to "l-kind").size)
        }
    }
}
