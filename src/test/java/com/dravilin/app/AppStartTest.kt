/*
 * Launches MainActivity under Robolectric with and without a saved session. Without one, it must
 * hand off to LoginActivity in a fresh task. With one, it must stay on home with the drawer, the
 * bottom bar, the header name and the coin pills filled from SessionManager.
 */
package com.dravilin.app

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.findNavController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dravilin.app.utils.SessionManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun signedOutLauncherOpensLogin() {
        ActivityScenario.launch(MainActivity::class.java).use {
            // nextStartedActivity takes the intent that the launch recorded, and both checks below
            // read it.
            val next = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
            assertEquals(LoginActivity::class.java.name, next.component?.className)
            // The flags must match exactly: together they make the login screen replace the whole
            // task, so back does not return to MainActivity.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
        }
    }

    @Test
    fun signedInLauncherShowsHomeWithDrawerBottomBarAndPills() {
        val session = SessionManager(ApplicationProvider.getApplicationContext())
        // The session is written before launch so that MainActivity starts already signed in.
        session.saveSession(token = "t", userId = "u1", username = "ana", email = "ana@example.com", firstName = "Ana", lastName = "Rao")
        session.setSeenCoinIntro(true)
        session.setYellowCoins(1234)
        session.setGreenCoins(3)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            shadowOf(Looper.getMainLooper()).idle()
            scenario.onActivity { activity ->
                assertEquals(R.id.nav_home, activity.findNavController(R.id.nav_host_fragment_content_main).currentDestination?.id)
                assertNotNull(activity.findViewById<DrawerLayout>(R.id.drawer_layout))
                assertEquals(R.id.nav_home, activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId)
                // The header joins the saved first and last names with a space.
                assertEquals("Ana Rao", activity.findViewById<TextView>(R.id.nav_header_name).text)
                // 1234 yellow coins are expected in short form as "1.2k", while 3 green coins show
                // as "3".
                assertEquals("1.2k", activity.findViewById<TextView>(R.id.toolbar_yellow_coins_text).text)
                assertEquals("3", activity.findViewById<TextView>(R.id.toolbar_green_coins_text).text)
                assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.pill_green).visibility)
            }
        }
    }
}
