/*
 * Tests MainActivity's shell (toolbar wallet pills, options menu and navigation drawer) while
 * signed in against the backend that BackendRule sets up. Each test signs in through the app's own
 * auth API, stores the session with SessionManager and launches MainActivity. It then drives the
 * UI and checks the toolbar text, the stored session and the backend's tables. settle pumps real
 * time, the paused Robolectric main looper and the compose rule together, so that network replies
 * and the work they post have landed before an assert runs. The night mode is process-wide, so it
 * is reset after every test.
 */
package com.dravilin.app

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SwitchCompat
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.GameResultRequest
import com.dravilin.app.network.models.LoginRequest
import com.dravilin.app.utils.SessionManager
import com.dravilin.stubs.backend.Backend
import com.dravilin.stubs.backend.BackendRule
import com.google.android.material.navigation.NavigationView
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The main shell's jobs (drawer, options menu, wallet pills), signed in against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class ShellTest {
    /**
     * Holds the seeded users, tokens and tables that start() signs in against and that tests later
     * read through Backend.table or change with Backend.revoke.
     */
    @get:Rule
    val backend = BackendRule()

    // The home screen's effects (the wallet sync) run under the test's recomposer: the app's own
    // frame clock does not tick again once an earlier test class in this JVM has used a compose rule.
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * A getter, so every use fetches the current application context rather than one captured when
     * the test object was built.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A new SessionManager on each access; it reads the same stored session the app writes, so
     * asserts see the app's changes.
     */
    private val session get() = SessionManager(app)

    /**
     * AppCompatDelegate's default night mode is static, and drawerDarkModeSupportSourceAndVersion
     * leaves it at MODE_NIGHT_YES, so without this reset later tests would start in dark mode.
     */
    @After
    fun dayMode() = AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

    /**
     * Signs in as the seed user (as LoginActivity would), starts the launcher activity and waits
     * until the home screen has synced the wallet.
     */
    private fun start(email: String, password: String, seenIntro: Boolean = true): ActivityScenario<MainActivity> {
        // body()!! makes the test fail at once if the backend refuses the credentials, before any
        // activity starts.
        val auth = runBlocking { RetrofitClient.authApi.login(LoginRequest(email, password)).body()!! }
        session.saveSession(auth.accessToken, auth.user.id, auth.user.username, auth.user.email, auth.user.firstName)
        session.setSeenCoinIntro(seenIntro)
        // -1 marks the cached wallet as not yet loaded, so the settle condition below passes only
        // after the home screen has written a synced count of 0 or more.
        session.setYellowCoins(-1)
        return ActivityScenario.launch(MainActivity::class.java).also { settle { session.getYellowCoins() >= 0 } }
    }

    /** Lets network replies land and the main looper run what they post, until [done] (10 s at most). */
    private fun settle(done: () -> Boolean = noCondition) {
        // If done already holds, the deadline is now and the loop body never runs; otherwise the
        // caller gets 10 s.
        val deadline = System.currentTimeMillis() + if (done()) 0 else 10_000
        var rounds = 0
        // done != noCondition compares the lambda by identity, so only a call with the default
        // argument gets the 25-round cap (rounds 0 to 24 pass). That is about 25 × 20 ms of real
        // sleep plus 25 × 100 ms of looper time. A real condition keeps looping until it holds or
        // the deadline passes.
        while (!done() && System.currentTimeMillis() < deadline && (rounds++ < 25 || done != noCondition)) {
            // The real sleep gives network threads time to deliver replies; idleFor then advances
            // the paused main looper so that posted and delayed callbacks run.
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Lets the home screen's compose effects, such as the wallet sync, run and recompose
            // before the next check.
            compose.waitForIdle()
        }
    }

    /**
     * Must stay a single instance, because settle tells the default argument apart from a caller's
     * condition by reference.
     */
    private val noCondition: () -> Boolean = { false }

    private fun text(scenario: ActivityScenario<MainActivity>, id: Int): String {
        var value = ""
        // onActivity runs the block on the main thread and returns after it, so value is set by
        // the time it is returned.
        scenario.onActivity { value = it.findViewById<TextView>(id).text.toString() }
        return value
    }

    /**
     * Runs the drawer item's handler as a tap would, without opening the drawer.
     */
    private fun drawerItem(scenario: ActivityScenario<MainActivity>, id: Int) =
        scenario.onActivity { it.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0) }

    /**
     * generateSequence stops at the first null, so each call drains the started-activity queue and
     * counts only the LoginActivity starts since the previous call.
     */
    private fun startedLogins(): Int = generateSequence { shadowOf(app).nextStartedActivity }
        .count { it.component?.className == LoginActivity::class.java.name }

    @Test
    fun pillsShowTheServerWalletAndTheGreenPillRefills() = start("asha@example.com", "asha-pass-1").use { scenario ->
        assertEquals("120", text(scenario, R.id.toolbar_yellow_coins_text))
        // The confirm dialog below offers 3 green hearts for 30 gold coins, so afterwards green
        // goes 2 + 3 = 5 and gold goes 120 − 30 = 90.
        assertEquals("2", text(scenario, R.id.toolbar_green_coins_text))
        scenario.onActivity { it.findViewById<android.view.View>(R.id.pill_green).performClick() }
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(confirm.findViewById<TextView>(android.R.id.message)!!.text.contains("Refill 3 green hearts for 30 gold coins"))
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Waits on the toolbar text instead of a fixed delay, because the refill reply arrives
        // asynchronously.
        settle { text(scenario, R.id.toolbar_green_coins_text) == "5" }
        assertEquals("90", text(scenario, R.id.toolbar_yellow_coins_text))
        // Reads the backend's own record, so the deduction is checked on the server and not only
        // in the cached wallet.
        val progress = Backend.table("users").single { it.get("id").asString == "u-asha" }.getAsJsonObject("progress")
        assertEquals(90, progress.get("yellowCoins").asInt)
    }

    @Test
    fun refillIsRefusedWhenYellowCoinsAreShortAndRefreshReloadsTheWallet() = start("ravi@example.com", "ravi-pass-1").use { scenario ->
        scenario.onActivity { it.findViewById<android.view.View>(R.id.pill_green).performClick() }
        // No dialog appears here; the toast prices 4 hearts at 40 coins, the same 10 gold per
        // heart as the 3-for-30 offer above.
        assertEquals("Insufficient gold coins! You need 40 gold coins to purchase 4 green hearts.", ShadowToast.getTextOfLatestToast())
        // A game recorded elsewhere: the server now holds 35 gold coins.
        runBlocking { RetrofitClient.eqApi.recordGameResult(GameResultRequest("m", "Zen Pop", 200)) }
        // Fires the toolbar's refresh item as if it were tapped in the options menu.
        scenario.onActivity { shadowOf(it).clickMenuItem(R.id.action_refresh) }
        // The recreated home screen keeps its cached wallet, but not in the toolbar.
        settle()
        // Both the cached wallet and the toolbar must show the server's new 35.
        assertEquals(35, session.getYellowCoins())
        assertEquals("35", text(scenario, R.id.toolbar_yellow_coins_text))
    }

    @Test
    fun logoutFromDrawerAndFromMenuClearsTheSession() {
        // use closes the scenario after the logout, so the next start launches a fresh activity.
        start("asha@example.com", "asha-pass-1").use { drawerItem(it, R.id.nav_logout) }
        assertNull(session.getToken())
        // startedLogins drains the queue, so the count after the menu logout covers that logout
        // alone.
        assertEquals(1, startedLogins())
        start("asha@example.com", "asha-pass-1").use { scenario -> scenario.onActivity { shadowOf(it).clickMenuItem(R.id.action_logout) } }
        assertNull(session.getToken())
        assertEquals(1, startedLogins())
    }

    @Test
    fun revokedTokenRunsTheSessionExpiryOnce() = start("asha@example.com", "asha-pass-1").use {
        // The result is dropped; the call only drains starts recorded before the revoke, so the
        // final count covers the expiry alone.
        startedLogins()
        // From here on the backend rejects this token, so authenticated calls get a 401.
        Backend.revoke(session.getToken()!!)
        // Two authenticated calls rejected before the main thread handles the first 401.
        runBlocking { RetrofitClient.eqApi.getMyProgress(); RetrofitClient.eqApi.getMyProgress() }
        settle()
        assertEquals("Session expired. Please login again.", ShadowToast.getTextOfLatestToast())
        // One toast and one LoginActivity start show that the expiry handling ran once for both
        // rejected calls.
        assertEquals(1, ShadowToast.shownToastCount())
        assertNull(session.getToken())
        assertEquals(1, startedLogins())
    }

    @Test
    fun drawerDarkModeSupportSourceAndVersion() = start("asha@example.com", "asha-pass-1").use { scenario ->
        scenario.onActivity { activity ->
            val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
            // The switch starts unchecked because dayMode and the seed session leave the app in
            // day mode.
            assertEquals("Version: 1.0.0", menu.findItem(R.id.nav_version).title)
            assertFalse(menu.findItem(R.id.nav_dark_mode).actionView!!.findViewById<SwitchCompat>(R.id.drawer_switch).isChecked)
            menu.performIdentifierAction(R.id.nav_dark_mode, 0)
        }
        assertTrue(session.isDarkMode())
        // The saved choice is applied when the process starts again.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        (app as DravilinApplication).onCreate()
        // Night mode was forced back to NO just before onCreate, so YES here can only come from
        // the saved dark-mode choice.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())

        // The neutral button copies the support address; settle lets the toast that confirms the
        // copy be posted.
        drawerItem(scenario, R.id.nav_support)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        settle()
        assertEquals("Copied support@app-support.example to clipboard!", ShadowToast.getTextOfLatestToast())

        drawerItem(scenario, R.id.nav_source_information)
        // The drawer item starts an ACTION_VIEW intent for the information page, not an activity
        // of the app.
        val browse = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browse.action)
        assertEquals("https://app-site.example/source-of-information", browse.dataString)
    }

    @Test
    fun coinIntroductionShowsOnce() {
        // seenIntro = false makes the home screen show the coin welcome dialog on this launch.
        start("asha@example.com", "asha-pass-1", seenIntro = false).use {
            val intro = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals("Welcome to Dravilin! 🎓", intro.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
            intro.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        // Confirming the dialog stores the flag that suppresses it later.
        assertTrue(session.hasSeenCoinIntro())
        // Clears Robolectric's record of the latest dialog, so the assertNull below sees only
        // dialogs from the second launch.
        ShadowDialog.reset()
        // The session saved by start() is still stored, so this launch needs no new sign-in.
        ActivityScenario.launch(MainActivity::class.java).use { settle() }
        assertNull(ShadowDialog.getLatestDialog())
    }
}
