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

/** The Profile screen, opened from the bottom bar as asha, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class ProfileScreenTest {
    @get:Rule
    val backend = BackendRule()

    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun openProfile() {
        val token = runBlocking {
            RetrofitClient.authApi.login(LoginRequest(email = "asha@example.com", password = "asha-pass-1")).body()!!.accessToken
        }
        SessionManager(ApplicationProvider.getApplicationContext()).apply {
            saveSession(token = token, userId = "u-asha", username = "asha", email = "asha@example.com", firstName = "Asha", lastName = "Verma")
            setSeenCoinIntro(true)
        }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        scenario.onActivity { it.findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = R.id.nav_profile }
        waitForLoad()
    }

    @After
    fun close() {
        scenario.close()
        RetrofitClient.tokenProvider = null
    }

    /** Refresh is disabled while a load runs. */
    private fun waitForLoad() = waitFor(hasText("Refresh") and isEnabled())

    private fun waitFor(matcher: SemanticsMatcher) =
        compose.waitUntil(10_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    /** Waits until [text] shows, scrolling to it: items below the screen are not composed. */
    private fun waitToShow(text: String) = compose.waitUntil(10_000) { runCatching { show(text) }.isSuccess }

    private fun show(text: String) {
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text, substring = true))
        compose.onNodeWithText(text, substring = true).assertIsDisplayed()
    }

    private fun type(label: String, value: String) {
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(label))
        compose.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(value)
        // As closing the keyboard does: a field left focused pulls the list back to itself when
        // the drawer header's update relayouts the window, against the scrolls that follow.
        scenario.onActivity { it.currentFocus?.clearFocus() }
    }

    private fun asha() = Backend.table("users").first { it.str("id") == "u-asha" }

    @Test
    fun loadsEverythingFromTheServerAndRefreshReloads() {
        compose.onNodeWithText("View Certificates").performClick()
        show("🎓 Breathing Basics")
        show("🧠 Calm Focus")
        assertEquals(0, compose.onAllNodes(hasText("Steady Grit", substring = true)).fetchSemanticsNodes().size)
        show("Daily login")
        show("Asha Verma")
        show("Bronze")
        show("W · Weekly Tournament Champion")
        show("M · Monthly Tournament Runner-up")
        show("Kindness Streak")
        show("Weekly Tournament Champion (Gold)")
        show("first-lesson")
        show("+30 XP 2026-04-03")
        // The home screen and this one both record the day's login; the server keeps one.
        assertEquals(1, Backend.table("xpEvents").count { it.str("activityType") == "daily_login" })

        runBlocking {
            RetrofitClient.eqApi.updateMyProfile(
                UpdateProfileRequest("Asha", "Iyer", "asha", "", "", "", "", "", "", "", "")
            )
        }
        show("Refresh")
        compose.onNodeWithText("Refresh").performClick()
        waitFor(hasText("Asha Iyer"))
    }

    @Test
    fun savesProfileAndAddressThenUpdatesSessionAndDrawer() {
        type("First name", "Asha M")
        type("City", "Pune")
        type("Date of birth (YYYY-MM-DD)", "2001-02-03")
        show("Save Profile")
        compose.onNodeWithText("Save Profile").performClick()
        waitToShow("Profile and delivery address updated successfully.")
        assertEquals("Pune", asha().str("city"))
        assertEquals("2001-02-03", asha().str("dateOfBirth"))
        scenario.onActivity { activity ->
            assertEquals("Asha M", SessionManager(activity).getFirstName())
            assertEquals("Asha M Verma", activity.findViewById<TextView>(R.id.nav_header_name).text)
        }
    }

    @Test
    fun emptyUsernameIsSentAndTheServersRefusalShown() {
        // The form checks nothing itself; the server refuses a blank username.
        type("Username", "")
        show("Save Profile")
        compose.onNodeWithText("Save Profile").performClick()
        waitToShow("Profile update failed. Use YYYY-MM-DD for date of birth.")
        assertEquals("asha", asha().str("username"))
    }

    @Test
    fun certificatePreviewOpensAndCloses() {
        compose.onNodeWithText("View Certificates").performClick()
        show("🎓 Breathing Basics")
        compose.onNodeWithText("🎓 Breathing Basics").performClick()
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
        assertEquals(0, Backend.table("accountDeletionRequests").size)

        compose.onNodeWithText("Request Account Deletion").performClick()
        compose.onNodeWithText("Submit Request").performClick()
        waitToShow("Deletion request received for asha@example.com")
        compose.onNodeWithText("Request account deletion?").assertDoesNotExist()
        val request = Backend.table("accountDeletionRequests").single()
        assertEquals("u-asha", request.str("userId"))
        assertEquals("pending", request.str("status"))
    }
}
