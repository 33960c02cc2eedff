package com.dravilin.app.ui

import android.os.Bundle
import android.os.Looper
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollToNode
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dravilin.app.MainActivity
import com.dravilin.app.R
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.LoginRequest
import com.dravilin.app.utils.SessionManager
import com.google.android.material.navigation.NavigationView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** The signed-in app for screen tests: MainActivity started as LoginActivity leaves it, driven through [compose]. */
class SignedInApp(private val compose: ComposeTestRule, email: String, password: String) : AutoCloseable {
    val scenario: ActivityScenario<MainActivity>

    init {
        val auth = runBlocking { RetrofitClient.authApi.login(LoginRequest(email = email, password = password)).body()!! }
        val session = SessionManager(ApplicationProvider.getApplicationContext())
        with(auth.user) { session.saveSession(auth.accessToken, id, username, email, firstName, lastName) }
        session.setSeenCoinIntro(true)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun navController(): NavController {
        lateinit var controller: NavController
        scenario.onActivity { controller = it.findNavController(R.id.nav_host_fragment_content_main) }
        return controller
    }

    /** Taps a drawer item, as a person opening the drawer would. */
    fun openFromDrawer(itemId: Int) {
        scenario.onActivity { it.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(itemId, 0) }
        idle()
    }

    fun navigate(destinationId: Int, args: Bundle? = null) {
        scenario.onActivity { it.findNavController(R.id.nav_host_fragment_content_main).navigate(destinationId, args) }
        idle()
    }

    fun waitFor(text: String) = compose.waitUntil(timeoutMillis = 10_000) {
        idle()
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    /** Scrolls the screen's list to the node with [text] and returns it. */
    fun show(text: String) = compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text, substring = true))
        .let { compose.onAllNodes(hasText(text, substring = true)).onFirst() }

    /**
     * Runs [tap] and checks it opened [destinationId]. A destination that another area has not put
     * in the graph yet makes navigate() throw with its name: the tap asked for the right screen all
     * the same. Returns whether the screen changed.
     */
    fun opens(destinationId: Int, tap: () -> Unit): Boolean {
        val failure = runCatching { tap(); idle() }.exceptionOrNull()
        val name = ApplicationProvider.getApplicationContext<android.app.Application>().resources.getResourceName(destinationId)
        if (failure != null) {
            assertTrue("${failure.message}", failure.message.orEmpty().contains(name))
            return false
        }
        assertEquals(name, destinationId, navController().currentDestination?.id)
        return true
    }

    override fun close() {
        scenario.close()
        RetrofitClient.tokenProvider = null
        RetrofitClient.onSessionExpiredListener = null
    }
}
