/*
 * Signs a seeded account in through the real auth API, stores the returned session and launches
 * MainActivity, then drives its Compose screens under Robolectric. logIn feeds startSignedIn. The
 * ComposeTestRule helpers waitFor, show and button poll the same way: each poll idles the paused
 * main looper and flushes pending snapshot writes before it searches the semantics tree.
 * assertOpened reads the back stack through navController to check where a click led.
 */
package com.dravilin.app.ui.community

import android.os.Bundle
import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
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
import com.dravilin.app.network.models.AuthResponse
import com.dravilin.app.network.models.LoginRequest
import com.dravilin.app.utils.SessionManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf

/**
 * Blocks the test thread on the suspend login call, and !! makes a refused login, whose Retrofit
 * body is null, throw right here.
 */
fun logIn(email: String, password: String): AuthResponse =
    runBlocking { RetrofitClient.authApi.login(LoginRequest(email = email, password = password)).body()!! }

/**
 * Keeps [auth]'s session as LoginActivity does (with a saved location near Pune's seeded vendors)
 * and starts MainActivity on its home screen.
 */
fun startSignedIn(auth: AuthResponse): ActivityScenario<MainActivity> {
    val session = SessionManager(ApplicationProvider.getApplicationContext())
    with(auth.user) { session.saveSession(auth.accessToken, id, username, email, firstName, lastName) }
    session.saveLocation(location = "Pune", lat = 18.5204f, lng = 73.8567f)
    session.setSeenCoinIntro(true)
    return ActivityScenario.launch(MainActivity::class.java)
}

fun ActivityScenario<MainActivity>.navController(): NavController {
    lateinit var controller: NavController
    // onActivity runs the block on the main thread before returning, so controller is assigned by
    // the time it is read.
    onActivity { controller = it.findNavController(R.id.nav_host_fragment_content_main) }
    return controller
}

/**
 * Each poll first runs queued main-thread work and publishes snapshot changes, so results posted
 * since the last poll reach the tree; after 10 s waitUntil throws.
 */
fun ComposeTestRule.waitFor(text: String) = waitUntil(timeoutMillis = 10_000) {
    shadowOf(Looper.getMainLooper()).idle()
    Snapshot.sendApplyNotifications()
    onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
}

/** Scrolls the screen's list to the first node with [text], waiting for it to load. */
fun ComposeTestRule.show(text: String): SemanticsNodeInteraction {
    // The scroll throws while no scrollable node exists or its items do not yet hold the text, so
    // runCatching turns each failure into another poll.
    waitUntil(timeoutMillis = 10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        Snapshot.sendApplyNotifications()
        runCatching { onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text, substring = true)) }.isSuccess
    }
    return onAllNodes(hasText(text, substring = true)).onFirst()
}

/** The button labelled [label] on the card that names [item], scrolled into view. */
fun ComposeTestRule.button(label: String, item: String): SemanticsNodeInteraction {
    show(item)
    // The label must match exactly while the item may be a substring, and the ancestor must have a
    // child naming item; if more than one node matches, onNode fails on use.
    return onNode(hasText(label) and hasAnyAncestor(hasAnyChild(hasText(item, substring = true))))
}

/** Asserts the screen navigated to [destination] with [key] = [value]. */
fun ActivityScenario<MainActivity>.assertOpened(destination: Int, key: String, value: String) {
    // Runs pending main-thread work first, so a navigation posted by a click has happened before
    // the back stack is read.
    shadowOf(Looper.getMainLooper()).idle()
    val entry = navController().currentBackStackEntry!!
    assertEquals(destination, entry.destination.id)
    // A destination without arguments is read as an empty bundle, so the check then compares value
    // with null instead of throwing.
    assertEquals(value, (entry.arguments ?: Bundle()).getString(key))
}
