/*
 * Shared helpers for the screen tests. They sign in through the app's own Retrofit auth API
 * against the stub and save the session so MainActivity starts signed in. They also reach and
 * drive the NavController, wait for text while pumping the main looper and Compose snapshots, and
 * filter the stub backend's tables.
 */
package com.dravilin.app.ui.journey

import android.os.Bundle
import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.junit4.ComposeTestRule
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
import org.robolectric.Shadows.shadowOf

/** Logs [email] in at the backend replacement, saves the session and starts MainActivity. */
fun launchSignedIn(email: String, password: String): ActivityScenario<MainActivity> {
    // login is a suspend call, so it runs under runBlocking, and body()!! fails the test on a
    // response without a body.
    val auth = runBlocking { RetrofitClient.authApi.login(LoginRequest(email = email, password = password)).body()!! }
    // The session and the intro flag are saved before launch, so MainActivity reads them when it
    // starts.
    SessionManager(ApplicationProvider.getApplicationContext()).apply {
        saveSession(token = auth.accessToken, userId = auth.user.id, username = auth.user.username, email = email, firstName = auth.user.firstName)
        setSeenCoinIntro(true)
    }
    return ActivityScenario.launch(MainActivity::class.java)
}

fun ActivityScenario<MainActivity>.nav(): NavController {
    var controller: NavController? = null
    // The controller is looked up on the main thread and held in a local, which the !! below
    // requires to be set.
    onActivity { controller = it.findNavController(R.id.nav_host_fragment_content_main) }
    return controller!!
}

fun ActivityScenario<MainActivity>.open(destination: Int, args: Bundle? = null) {
    // nav() is called inside onActivity and runs its own onActivity there on the same main thread.
    onActivity { nav().navigate(destination, args) }
}

/** Idles until [text] shows, answering the app's calls to the backend replacement meanwhile. */
fun ComposeTestRule.awaitText(text: String, substring: Boolean = false) {
    waitUntil(10_000) {
        // The looper is drained first, so replies from the backend reach the app.
        shadowOf(Looper.getMainLooper()).idle()
        // Pending snapshot writes are then applied, so the semantics tree queried next reflects
        // them.
        Snapshot.sendApplyNotifications()
        onAllNodes(androidx.compose.ui.test.hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty()
    }
}

/** The store's rows of [table] whose fields match [where]. */
fun rows(table: String, vararg where: Pair<String, String>) =
    Backend.table(table).filter { row -> where.all { (key, value) -> row.get(key)?.asString == value } }
