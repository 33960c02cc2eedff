/*
 * Drives the lesson detail screen under Robolectric, signed in through launchSignedIn, and opens
 * nav_lesson_detail with three kinds of arguments: a slug, a lessonId, and a lessonId with
 * openExercise. Each test waits for Compose text before it acts. It then checks either the
 * NavController's current destination and arguments or the userLessons row the backend stored. The
 * empty compose rule reaches whichever activity the scenario launches, so no activity is named in
 * the rule.
 */
package com.dravilin.app.ui.lessons

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.os.bundleOf
import com.dravilin.app.R
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.ui.journey.awaitText
import com.dravilin.app.ui.journey.launchSignedIn
import com.dravilin.app.ui.journey.nav
import com.dravilin.app.ui.journey.open
import com.dravilin.app.ui.journey.rows
import com.dravilin.stubs.backend.BackendRule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The 2000dp-tall screen lets the tests click nodes without first scrolling to them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class LessonDetailFragmentTest {
    @get:Rule val backend = BackendRule()
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun bySlugTheMapOpensUnlockedCheckpointsOnly() {
        launchSignedIn("asha@example.com", "asha-pass-1").use { scenario ->
            val nav = scenario.nav()
            scenario.open(R.id.nav_lesson_detail, bundleOf("slug" to "calm-breathing"))
            compose.awaitText("1 of 3 completed")
            compose.onNodeWithText("Breathing out slowly tells the body it is safe.").assertExists()
            // Box breathing waits for Your calm spot.
            compose.onNodeWithText("Box breathing").performClick()
            // A locked checkpoint keeps the screen where it was, so the destination is still the
            // lesson detail.
            assertEquals(R.id.nav_lesson_detail, nav.currentDestination?.id)
            compose.onNodeWithText("Your calm spot").performClick()
            assertEquals(R.id.nav_checkpoint_detail, nav.currentDestination?.id)
            val args = nav.currentBackStackEntry?.arguments!!
            // Both ids are compared as one pair, so a failure shows them together.
            assertEquals("l-calm" to "cp-calm-2", args.getString("lessonId") to args.getString("checkpointId"))
        }
    }

    @Test
    fun markCompleteNeedsAStartedLesson() {
        launchSignedIn("asha@example.com", "asha-pass-1").use { scenario ->
            scenario.open(R.id.nav_lesson_detail, bundleOf("lessonId" to "l-kind"))
            compose.awaitText("Kind Words")
            compose.onNodeWithText("Mark Lesson Complete").performClick()
            // The first click comes before the lesson is started, so saving is refused. Substring
            // matching finds the message inside longer text.
            compose.awaitText("Start the lesson before saving progress", substring = true)
            // Starts the lesson through the API rather than through the screen. runBlocking waits
            // for the suspending call to finish before the second click.
            runBlocking { RetrofitClient.eqApi.startLesson("l-kind") }
            compose.onNodeWithText("Mark Lesson Complete").performClick()
            compose.awaitText("Lesson marked complete.")
            // single() also fails unless exactly one row exists for this user and lesson.
            assertEquals(100, rows("userLessons", "userId" to "u-asha", "lessonId" to "l-kind").single().get("progressPercentage").asInt)
        }
    }

    @Test
    fun exerciseModeListsExercisesAndStartsOne() {
        launchSignedIn("asha@example.com", "asha-pass-1").use { scenario ->
            val nav = scenario.nav()
            scenario.open(R.id.nav_lesson_detail, bundleOf("lessonId" to "l-calm", "openExercise" to true))
            compose.awaitText("🧘 Lesson Exercise: Calm minute")
            compose.onNodeWithText("🧘 CP 2: Calm spot log").assertExists()
            compose.onNodeWithText("Start Exercise").performClick()
            // Start Exercise opens the same checkpoint that the first test reached by slug.
            assertEquals("cp-calm-2", nav.currentBackStackEntry?.arguments?.getString("checkpointId"))
        }
    }
}
