/*
 * Tests the Profile screen under Robolectric against the backend stub. Before each test,
 * openProfile logs in through the real auth API, stores the session, launches MainActivity and
 * selects the Profile tab, then waits until Refresh is enabled again. The helpers scroll the
 * screen's scrollable node to a text before asserting or typing. The tests then check what the
 * stub stored through Backend.table, as well as what the screen and the session show. close shuts
 * the activity and resets the shared token provider after each test.
 */
package com.dravilin.app.ui.dashboard

import android.widget.TextView
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.requestFocus
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dravilin.app.MainActivity
import com.dravilin.app.R
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.LoginRequest
import com.dravilin.app.network.models.UpdateProfileRequest
import com.dravilin.app.utils.SessionManager
import com.dravilin.stubs.backend.Backend
import com.dravilin.stubs.backend.BackendRule
import com.dravilin.stubs.backend.str
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Profile screen, opened from the bottom bar as ravi, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class ProfileScreenTest {
    @get:Rule
    val backend = BackendRule()

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Launched fresh in openProfile for each test and closed in close.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun openProfile() {
        // !! makes a refused login fail the setup itself, before any test body runs.
        val token = runBlocking {
            RetrofitClient.authApi.login(LoginRequest(email = "ravi@example.com", password = "ravi-pass-1")).body()!!.accessToken
        }
        SessionManager(ApplicationProvider.getApplicationContext()).apply {
            saveSession(token = token, userId = "u-ravi", username = "ravi", email = "ravi@example.com", firstName = "Ravi", lastName = "Kumar")
            setSeenCoinIntro(true)
        }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // Setting selectedItemId acts like a tap on the Profile item of the bottom bar.
        scenario.onActivity { it.findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = R.id.nav_profile }
        waitForLoad()
    }

    @After
    fun close() {
        scenario.close()
        // Sets the client's shared token provider back to null, so the next test does not start
        // with it set.
        RetrofitClient.tokenProvider = null
    }

    /** Refresh is disabled while a load runs. */
    private fun waitForLoad() = waitFor(hasText("Refresh") and isEnabled())

    /**
     * Polls up to 10 s for at least one matching node, then throws ComposeTimeoutException.
     */
    private fun waitFor(matcher: SemanticsMatcher) =
        compose.waitUntil(10_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    /** Waits until [text] shows, scrolling to it: items below the screen are not composed. */
    private fun waitToShow(text: String, substring: Boolean = false) =
        compose.waitUntil(10_000) { runCatching { show(text, substring) }.isSuccess }

    private fun show(text: String, substring: Boolean = false) {
        // onNode needs exactly one node with a scroll-to-node action, so the helper expects a
        // single scrollable list on screen.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text, substring))
        // Fails if the text is still off screen after the scroll or matches more than one node.
        compose.onNodeWithText(text, substring).assertIsDisplayed()
    }

    /**
     * Focus leaves the text fields first: a field left focused pulls the list back to itself when
     * the drawer header's update relayouts the window, against the test's scrolls.
     */
    private fun save() {
        show("Save Profile")
        compose.onNodeWithText("Save Profile").requestFocus().performClick()
    }

    private fun type(label: String, value: String) {
        // The field may not be composed until scrolled to, and the second matcher picks an
        // editable node carrying the label text; performTextReplacement replaces the whole
        // content, so an empty value clears it.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(label))
        compose.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(value)
    }

    /**
     * first throws NoSuchElementException if the seeded row is missing.
     */
    private fun ravi() = Backend.table("users").first { it.str("id") == "u-ravi" }

    @Test
    fun loadsEverythingFromTheServerAndRefreshReloads() {
        // Certificates are listed only after this button is pressed; each later show scrolls to
        // one loaded section.
        compose.onNodeWithText("View Certificates").performClick()
        show("🎓 Kind Words")
        show("🧠 Fire Escape Drill")
        assertEquals(0, compose.onAllNodes(hasText("Focus Anchor", substring = true)).fetchSemanticsNodes().size)
        show("Daily Login")
        show("Ravi Kumar")
        show("Bronze")
        show("W · Weekly Tournament Champion")
        show("M · Monthly Tournament Runner-up")
        show("Kindness Streak")
        show("Weekly Tournament Champion (Gold)")
        show("first-lesson")
        show("+30 XP 2026-04-03", substring = true)
        // The home screen and this one both record the day's login; the server keeps one.
        assertEquals(1, Backend.table("xpEvents").count { it.str("activityType") == "daily_login" })

        runBlocking {
            // Changes the profile through the API directly, outside the screen, so the new last
            // name can only appear through Refresh.
            RetrofitClient.eqApi.updateMyProfile(
                UpdateProfileRequest("Ravi", "Iyer", "ravi", "", "", "", "", "", "", "", "")
            )
        }
        show("Refresh")
        compose.onNodeWithText("Refresh").performClick()
        waitFor(hasText("Ravi Iyer"))
    }

    @Test
    fun savedProfileUpdatesTheSessionAndTheDrawerHeader() {
        type("First name", "Ravindra")
        type("City", "Nagpur")
        save()
        waitToShow("Profile and delivery address updated successfully.")
        // The save is checked in three places: the stored session, the stub's user row and the
        // drawer header.
        assertEquals("Ravindra", SessionManager(ApplicationProvider.getApplicationContext()).getFirstName())
        assertEquals("Nagpur", ravi().str("city"))
        scenario.onActivity { assertEquals("Ravindra Kumar", it.findViewById<TextView>(R.id.nav_header_name).text.toString()) }
    }

    @Test
    fun emptyUsernameIsSentAndTheServersRefusalShown() {
        // The form checks nothing itself; the server refuses a blank username.
        type("Username", "")
        save()
        waitToShow("Profile update failed. Use YYYY-MM-DD for date of birth.")
        // The stub's row keeps the old username, so the refused save changed nothing on the
        // server.
        assertEquals("ravi", ravi().str("username"))
    }

    @Test
    fun certificatePreviewOpensAndCloses() {
        compose.onNodeWithText("View Certificates").performClick()
        show("🎓 Kind Words")
        compose.onNodeWithText("🎓 Kind Words").performClick()
        compose.onNodeWithText("LESSON COMPLETION CERTIFICATE").assertIsDisplayed()
        compose.onNodeWithText("Awarded to").assertIsDisplayed()
        compose.onNodeWithText("Close Certificate").performClick()
        compose.onNodeWithText("LESSON COMPLETION CERTIFICATE").assertDoesNotExist()
    }

    @Test
    fun accountDeletionRequestCancelThenConfirm() {
        show("Request Account Deletion")
        compose.onNodeWithText("Request Account Deletion").performClick()
        compose.onNodeWithText("Request account deletion?").assertIsDisplayed()
        compose.onNodeWithText("Cancel").performClick()
        compose.onNodeWithText("Request account deletion?").assertDoesNotExist()
        // Cancel writes no deletion request.
        assertEquals(0, Backend.table("accountDeletionRequests").size)

        compose.onNodeWithText("Request Account Deletion").performClick()
        compose.onNodeWithText("Submit Request").performClick()
        waitToShow("Deletion request received for ravi@example.com", substring = true)
        compose.onNodeWithText("Request account deletion?").assertDoesNotExist()
        // single() fails if the cancelled dialog had written a row or the confirm wrote two.
        val request = Backend.table("accountDeletionRequests").single()
        assertEquals("u-ravi", request.str("userId"))
        assertEquals("pending", request.str("status"))
    }
}
