package com.dravilin.app

import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollToNode
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.LoginRequest
import com.dravilin.app.utils.SessionManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Drives the signed-in app's Compose screens (each a scrolling list) under Robolectric. */
class AppScreens(private val compose: ComposeTestRule) {

    /** Signs in as LoginActivity does (the session holds the server's user) and opens MainActivity on home. */
    fun open(email: String, password: String): ActivityScenario<MainActivity> {
        val auth = runBlocking { RetrofitClient.authApi.login(LoginRequest(email = email, password = password)).body()!! }
        val session = SessionManager(ApplicationProvider.getApplicationContext())
        with(auth.user) { session.saveSession(auth.accessToken, id, username, email, firstName, lastName) }
        session.setSeenCoinIntro(true)
        return ActivityScenario.launch(MainActivity::class.java).also {
            waitFor("Hello, ")
        }
    }

    /** Runs the main looper and sends on the state that the app's coroutines wrote meanwhile. */
    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        Snapshot.sendApplyNotifications()
    }

    /** Scrolls the screen's list to the first node holding [text] and returns it. */
    fun show(text: String): SemanticsNodeInteraction = show(hasText(text, substring = true))

    fun show(matcher: SemanticsMatcher): SemanticsNodeInteraction {
        compose.onNode(hasScrollAction()).performScrollToNode(matcher)
        return compose.onAllNodes(matcher).onFirst()
    }

    /** Waits until [text] shows somewhere in the screen's list (which composes only what is in view). */
    fun waitFor(text: String) = compose.waitUntil(timeoutMillis = 10_000) {
        idle()
        runCatching { show(text) }.isSuccess
    }

    /** Clicks the first [option] drawn below the node that [label] matches (an answer of a question card). */
    fun clickBelow(label: SemanticsMatcher, option: String) {
        // Unclipped positions: the options may lie below the visible part of the list.
        val top = show(label).fetchSemanticsNode().positionInRoot.y
        val options = compose.onAllNodes(hasText(option))
        val below = options.fetchSemanticsNodes().withIndex().filter { it.value.positionInRoot.y > top }
        // The accessibility click: the option may be out of view, where a touch would miss it.
        options[below.minBy { it.value.positionInRoot.y }.index].performSemanticsAction(SemanticsActions.OnClick)
    }

    fun navController(scenario: ActivityScenario<MainActivity>): NavController {
        var controller: NavController? = null
        scenario.onActivity { controller = it.findNavController(R.id.nav_host_fragment_content_main) }
        return controller!!
    }

    /** Clicks [text] and checks that the app went to [destination]. */
    fun clickNavigatesTo(scenario: ActivityScenario<MainActivity>, text: String, destination: Int) {
        show(text).performClick()
        idle()
        assertTrue(text, navController(scenario).currentDestination?.id == destination)
    }
}
