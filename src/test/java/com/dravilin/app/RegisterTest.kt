/*
 * Each test starts from RegisterActivity with the stub backend running and ends once a
 * MainActivity start is recorded. The OTP test then checks that the session's user id matches the
 * stub's users row, and the Google test checks the session's e-mail.
 */
package com.dravilin.app

import android.app.Application
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.dravilin.app.utils.SessionManager
import com.dravilin.stubs.backend.Backend
import com.dravilin.stubs.backend.BackendRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Registration with the e-mail OTP, and Google sign-up, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class RegisterTest {
    /**
     * Order 0 makes the backend rule wrap the compose rule, so the stub is up before the activity
     * launches and is still there when it closes.
     */
    @get:Rule(order = 0)
    val backend = BackendRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<RegisterActivity>()

    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Polls for up to 10 s until any node's text contains the given text.
     */
    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun waitForMain() {
        // peekNextStartedActivity leaves the intent in place, so the assertion after it can still
        // take it with nextStartedActivity.
        compose.waitUntil(10_000) { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun registerWithTheMailedOtpSignsIn() {
        compose.onNodeWithText("First name").performTextInput("Neha")
        compose.onNodeWithText("Last name").performTextInput("Rao")
        compose.onNodeWithText("Username").performTextInput("neha")
        compose.onNodeWithText("Email").performTextInput("neha@example.com")
        compose.onNodeWithText("Password").performTextInput("neha-pass-1")
        compose.onNodeWithText("Send Email OTP").performScrollTo().performClick()
        waitForText("Enter the code we sent to neha@example.com")
        // The stub keeps the code it mailed to each address, so the test can read the real OTP.
        val otp = Backend.latestOtp("neha@example.com")!!
        // The wrong code is picked to differ from the real one: a mailed "000000" gets "111111",
        // and any other code gets "000000".
        compose.onNodeWithText("OTP").performTextInput(if (otp == "000000") "111111" else "000000")
        compose.onNodeWithText("Verify & Create Account").performScrollTo().performClick()
        waitForText("Invalid or expired OTP")
        // The field is cleared first; otherwise the real code would be typed after the wrong one.
        compose.onNodeWithText("OTP").performTextClearance()
        compose.onNodeWithText("OTP").performTextInput(otp)
        compose.onNodeWithText("Verify & Create Account").performScrollTo().performClick()
        waitForMain()
        val session = SessionManager(app)
        assertEquals("Rao", session.getLastName())
        // single fails the test if the stub holds no row or more than one row for that address.
        assertEquals(session.getUserId(), Backend.table("users").single { it.get("email").asString == "neha@example.com" }.get("id").asString)
    }

    @Test
    fun googleSignUpThroughTheStandIn() {
        compose.onNodeWithText("Sign up with Google").performScrollTo().performClick()
        waitForMain()
        // The expected address is the one the stub's Google account carries.
        assertEquals("meera.nair@example.com", SessionManager(app).getEmail())
    }
}
