package com.dravilin.app.ui.skills

import android.os.Bundle
import android.os.Looper
import androidx.compose.ui.test.SemanticsNodeInteraction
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
import com.dravilin.stubs.backend.Backend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf

/** Signs in as LoginActivity does, starts MainActivity and opens [destination] from its NavController. */
fun openScreen(compose: ComposeTestRule, destination: Int, waitText: String): ActivityScenario<MainActivity> {
    val auth = runBlocking { RetrofitClient.authApi.login(LoginRequest(email = "asha@example.com", password = "asha-pass-1")).body()!! }
    val session = SessionManager(ApplicationProvider.getApplicationContext())
    with(auth.user) { session.saveSession(auth.accessToken, id, username, email, firstName, lastName) }
    session.setSeenCoinIntro(true)
    val scenario = ActivityScenario.launch(MainActivity::class.java)
    // Home, the start destination, records the day's login first, which restarts Asha's streak at 1
    // (her seed has no last login); the screen opens after that.
    compose.waitUntil(timeoutMillis = 10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        Backend.table("users").single { it.get("id").asString == "u-asha" }.getAsJsonObject("progress").has("lastLoginDate")
    }
    scenario.onActivity { it.findNavController(R.id.nav_host_fragment_content_main).navigate(destination) }
    compose.waitFor(waitText)
    return scenario
}

fun ComposeTestRule.waitFor(text: String) = waitUntil(timeoutMillis = 10_000) {
    shadowOf(Looper.getMainLooper()).idle()
    onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
}

/** Scrolls the screen's list to the first node with [text]. */
fun ComposeTestRule.show(text: String): SemanticsNodeInteraction {
    onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text, substring = true))
    return onAllNodes(hasText(text, substring = true)).onFirst()
}

fun ActivityScenario<MainActivity>.navController(): NavController {
    lateinit var controller: NavController
    onActivity { controller = it.findNavController(R.id.nav_host_fragment_content_main) }
    return controller
}

/** Asserts the screen navigated to [destination] with [key] = [value], then goes back to it. */
fun ActivityScenario<MainActivity>.assertOpened(destination: Int, key: String, value: String) {
    shadowOf(Looper.getMainLooper()).idle()
    val controller = navController()
    val entry = controller.currentBackStackEntry!!
    assertEquals(destination, entry.destination.id)
    assertEquals(value, (entry.arguments ?: Bundle()).getString(key))
    onActivity { controller.popBackStack() }
}
