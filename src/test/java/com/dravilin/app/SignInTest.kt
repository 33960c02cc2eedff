/*
 * Tests LoginActivity's compose screen against the backend that BackendRule sets up, which the
 * compose rule launches for each test. Helpers type into the fields by their labels, poll the
 * semantics tree for expected text, and wait for the next started activity by stepping the compose
 * clock and draining the main looper. Outcomes are checked in three places: the started activity's
 * class, the session stored by SessionManager and the rows in the backend's tables. The location
 * tests also feed in a GPS fix or a map-bridge call and check where the chosen coordinates end up.
 */
package com.dravilin.app

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.webkit.WebView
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
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The jobs of the sign-in screen, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    /**
     * order = 0 makes BackendRule the outer rule, so the backend is ready before the compose rule
     * launches LoginActivity.
     */
    @get:Rule(order = 0)
    val backend = BackendRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<LoginActivity>()

    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val session get() = SessionManager(app)

    /**
     * Passes once any node contains text as a substring; waitUntil throws after 10 s if none does.
     */
    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(androidx.compose.ui.test.hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun waitForStart(): String {
        val deadline = System.currentTimeMillis() + 10_000
        // peek leaves the recorded start in place, so the loop can test for it without consuming
        // it.
        while (shadowOf(app).peekNextStartedActivity() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            // Steps the compose clock one frame and then drains the main looper, so pending
            // coroutines and click handlers can reach their startActivity.
            compose.mainClock.advanceTimeByFrame()
            shadowOf(android.os.Looper.getMainLooper()).idle()
        }
        // Consumes the recorded start; if none came within 10 s this is null and the test fails on
        // the dereference.
        return shadowOf(app).nextStartedActivity.component!!.className
    }

    private fun logIn(email: String, password: String) {
        // Clearing first lets a second logIn replace the earlier entry, as
        // passwordResetWithTheMailedOtp needs.
        compose.onNodeWithText("Email").apply { performTextClearance(); performTextInput(email) }
        compose.onNodeWithText("Password").apply { performTextClearance(); performTextInput(password) }
        // Scrolling first brings the button into view when it lies below the visible part of the
        // screen.
        compose.onNodeWithText("Login").performScrollTo().performClick()
    }

    /**
     * single throws unless exactly one row has this email, so a duplicate or missing user fails
     * the test.
     */
    private fun user(email: String) = Backend.table("users").single { it.get("email").asString == email }

    @Test
    fun loginAsksForALocationThenOpensTheApp() {
        logIn("asha@example.com", "asha-pass-1")
        waitForText("Set your delivery location")
        // The session is already saved while the location prompt is shown, before MainActivity
        // starts.
        assertEquals("asha", session.getUsername())
        compose.onNodeWithText("Skip for now").performScrollTo().performClick()
        assertEquals(MainActivity::class.java.name, waitForStart())
    }

    @Test
    fun wrongPasswordShowsTheServersMessageAndEmptyFieldsAreRefused() {
        // Clicking with both fields empty shows the message at once, with no network call.
        compose.onNodeWithText("Login").performScrollTo().performClick()
        compose.onNodeWithText("Please enter your email and password.").assertExists()
        logIn("asha@example.com", "wrong-pass")
        waitForText("Invalid credentials")
        // A refused login leaves no token stored.
        assertNull(session.getToken())
    }

    @Test
    fun passwordResetWithTheMailedOtp() {
        compose.onNodeWithText("Forgot password?").performScrollTo().performClick()
        compose.onNodeWithText("Email").performTextInput("ravi@example.com")
        compose.onNodeWithText("Send OTP").performScrollTo().performClick()
        waitForText("OTP sent to ravi@example.com")
        // The code the backend recorded as mailed for this address.
        val otp = Backend.latestOtp("ravi@example.com")!!
        // Picks a code that surely differs from the real one: "111111" when the real one is
        // "000000", otherwise "000000".
        compose.onNodeWithText("OTP").performTextInput(if (otp == "000000") "111111" else "000000")
        compose.onNodeWithText("New password").performTextInput("ravi-new-pass")
        compose.onNodeWithText("Reset Password").performScrollTo().performClick()
        waitForText("Invalid or expired OTP")
        compose.onNodeWithText("OTP").performTextClearance()
        compose.onNodeWithText("OTP").performTextInput(otp)
        compose.onNodeWithText("Reset Password").performScrollTo().performClick()
        waitForText("Password updated. Please log in.")
        // The old password must now be refused and the new one accepted.
        logIn("ravi@example.com", "ravi-pass-1")
        waitForText("Invalid credentials")
        logIn("ravi@example.com", "ravi-new-pass")
        waitForText("Set your delivery location")
    }

    @Test
    fun googleSignInThroughTheStandIn() {
        compose.onNodeWithText("Continue with Google").performScrollTo().performClick()
        waitForText("Set your delivery location")
        assertEquals("meera.nair@example.com", session.getEmail())
        // The first name is checked in the backend's users table, so the account was created on
        // the server and not only in the local session.
        assertEquals("Meera", user("meera.nair@example.com").get("firstName").asString)
    }

    @Test
    fun currentLocationIsSavedLocallyAndOnTheServer() {
        // The granted permission and the enabled GPS provider let "Use current location" request a
        // fix instead of asking for access.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        logIn("asha@example.com", "asha-pass-1")
        waitForText("Set your delivery location")
        compose.onNodeWithText("Use current location").performScrollTo().performClick()
        compose.waitForIdle()
        // Delivers the fix that the pending request receives; time and elapsedRealtimeNanos are
        // set to the current clocks.
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 12.9716
            longitude = 77.5946
            accuracy = 5f
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos()
        })
        assertEquals(MainActivity::class.java.name, waitForStart())
        // The stored latitude is a Float, so the comparison allows a 0.0001 tolerance.
        assertEquals(12.9716f, session.getLocationLat(), 0.0001f)
        val stored = user("asha@example.com").getAsJsonObject("deliveryLocation")
        assertEquals(77.5946, stored.get("longitude").asDouble, 0.0001)
        // The label sent to the server matches the one kept in the session.
        assertEquals(session.getLocation(), stored.get("label").asString)
    }

    @Test
    fun mapPickerCentreIsSaved() {
        logIn("asha@example.com", "asha-pass-1")
        waitForText("Set your delivery location")
        compose.onNodeWithText("Pick on map").performScrollTo().performClick()
        compose.waitForIdle()
        // Calls the bridge the WebView exposes as "Android", just as the page's script would, with
        // the new map centre.
        compose.activityRule.scenario.onActivity { activity ->
            val webView = findWebView(activity.window.decorView)!!
            // The page calls the bridge as the map is dragged.
            (shadowOf(webView).getJavascriptInterface("Android") as MapPickerJsBridge).onCenterChanged(28.6139, 77.209)
        }
        compose.onNodeWithText("Confirm this spot").performScrollTo().performClick()
        assertEquals(MainActivity::class.java.name, waitForStart())
        // The confirmed centre, not the earlier GPS path, is what the backend stores.
        assertEquals(28.6139, user("asha@example.com").getAsJsonObject("deliveryLocation").get("latitude").asDouble, 0.0001)
    }

    @Test
    fun registrationLinkOpensRegisterActivity() {
        compose.onNodeWithText("New here? Create an account").performScrollTo().performClick()
        assertEquals(RegisterActivity::class.java.name, waitForStart())
    }

    /**
     * Depth-first search of the view tree; returns the first WebView found, or null if there is
     * none.
     */
    private fun findWebView(view: android.view.View): WebView? = when (view) {
        is WebView -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }
}
