/*
 * Robolectric tests of the checkpoint detail screen, opened for lesson l-calm with a given
 * checkpoint through openAs. The first test zooms the media, answers the exercise with text and a
 * photo, and checks the stored progress, upload and coins. The other tests cover a locked
 * checkpoint, a passed checkpoint and a quiz gate, each checking the checkpoint or screen that the
 * button opens through the NavController's current back stack entry.
 */
package com.dravilin.app.ui.lessons

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.core.os.bundleOf
import com.dravilin.app.MainActivity
import com.dravilin.app.R
import com.dravilin.app.ui.journey.awaitText
import com.dravilin.app.ui.journey.launchSignedIn
import com.dravilin.app.ui.journey.nav
import com.dravilin.app.ui.journey.open
import com.dravilin.app.ui.journey.rows
import com.dravilin.stubs.backend.BackendRule
import androidx.test.core.app.ActivityScenario
import java.io.ByteArrayInputStream
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class CheckpointDetailFragmentTest {
    @get:Rule val backend = BackendRule()
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * also opens the checkpoint on the launched scenario and returns that scenario to the caller.
     */
    private fun openAs(email: String, password: String, checkpointId: String): ActivityScenario<MainActivity> =
        launchSignedIn(email, password).also {
            it.open(R.id.nav_checkpoint_detail, bundleOf("lessonId" to "l-calm", "checkpointId" to checkpointId))
        }

    /**
     * Reads the argument of whatever destination is current, so it is null once another screen
     * without it is on top.
     */
    private fun ActivityScenario<MainActivity>.openedCheckpoint(): String? = nav().currentBackStackEntry?.arguments?.getString("checkpointId")

    @Test
    fun mediaZoomsAndTheExerciseUploadsItsPhotoAndCompletes() {
        openAs("asha@example.com", "asha-pass-1", "cp-calm-2").use { scenario ->
            compose.awaitText("Breathe there for two minutes.")
            compose.onNodeWithText("Breathe out longer than you breathe in.").assertExists()
            compose.onNodeWithContentDescription("Media").performSemanticsAction(SemanticsActions.OnClick)
            compose.onNodeWithContentDescription("Zoomed Diagram").assertExists()
            compose.onNodeWithContentDescription("Close").performClick()

            compose.onNode(hasSetTextAction()).performTextInput("A bench under the neem tree")
            compose.onNodeWithText("Choose Photo").performClick()
            scenario.onActivity { activity ->
                val photo = Uri.parse("content://photos/bench.png")
                // Registers 64 bytes, valued 0 to 63, for the photo URI, so the upload's size is
                // known ahead of time.
                shadowOf(activity.contentResolver).registerInputStream(photo, ByteArrayInputStream(ByteArray(64) { it.toByte() }))
                val shadow = shadowOf(activity)
                // The picker intent the fragment started is answered with RESULT_OK and the URI,
                // as a picker would reply.
                shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(photo))
            }
            compose.onNodeWithText("Change Photo").assertExists()
            compose.onNodeWithText("Complete Exercise").performClick()
            compose.awaitText("Exercise completed. You earned 15 Yellow Coins.")
            compose.awaitText("Checkpoint cleared successfully.")

            val row = rows("checkpointProgress", "userId" to "u-asha", "checkpointId" to "cp-calm-2").single()
            assertEquals("A bench under the neem tree", row.get("submissionText").asString)
            // The progress row's image URL points at an upload row whose size, 64, matches the
            // registered bytes.
            assertEquals(64, rows("exerciseUploads", "url" to row.get("submissionImageUrl").asString).single().get("size").asInt)
            // The stored coins read 135 after the 15 earned here, which fits the 120 yellow coins
            // the Gurukul test gives this account.
            assertEquals(135, rows("users", "id" to "u-asha").single().getAsJsonObject("progress").get("yellowCoins").asInt)
        }
    }

    @Test
    fun lockedCheckpointLeadsToThePreviousOne() {
        openAs("asha@example.com", "asha-pass-1", "cp-calm-3").use { scenario ->
            compose.awaitText("Locked Checkpoint")
            // The lock names the previous checkpoint that must be finished first.
            compose.onNodeWithText("Complete \"Your calm spot\" before opening this checkpoint.").assertExists()
            compose.onNodeWithText("Go to previous checkpoint").performClick()
            // The button opens the previous checkpoint, cp-calm-2.
            assertEquals("cp-calm-2", scenario.openedCheckpoint())
        }
    }

    @Test
    fun passedCheckpointOpensTheNextOne() {
        openAs("asha@example.com", "asha-pass-1", "cp-calm-1").use { scenario ->
            compose.awaitText("Checkpoint cleared successfully.")
            compose.onNodeWithText("Next checkpoint").performClick()
            // A cleared checkpoint's Next button opens the following one.
            assertEquals("cp-calm-2", scenario.openedCheckpoint())
        }
    }

    @Test
    fun quizGateOpensTheQuizAndPlayOpensTheGame() {
        // The account used here has not passed cp-calm-1's quiz, so the quiz gate shows.
        openAs("ravi@example.com", "ravi-pass-1", "cp-calm-1").use { scenario ->
            val nav = scenario.nav()
            compose.awaitText("Pass checkpoint quiz at 70% to continue.")
            compose.onNodeWithText("Take quiz").performClick()
            assertEquals(R.id.nav_quiz, nav.currentDestination?.id)
            assertEquals("q-cp-calm-1", nav.currentBackStackEntry?.arguments?.getString("quizId"))
            // The pop returns to the checkpoint, whose Play button is awaited before the click.
            scenario.onActivity { nav.popBackStack() }
            compose.awaitText("Play")
            compose.onNodeWithText("Play").performClick()
            assertEquals(R.id.nav_games, nav.currentDestination?.id)
            assertEquals("breathing-quest", nav.currentBackStackEntry?.arguments?.getString("gameModeId"))
        }
    }
}
