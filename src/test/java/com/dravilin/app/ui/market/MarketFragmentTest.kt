package com.dravilin.app.ui.market

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import kotlinx.coroutines.test.StandardTestDispatcher
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dravilin.app.R
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.ui.community.button
import com.dravilin.app.ui.community.logIn
import com.dravilin.app.ui.community.show
import com.dravilin.app.ui.community.startSignedIn
import com.dravilin.app.ui.community.waitFor
import com.dravilin.stubs.backend.Backend
import com.dravilin.stubs.backend.BackendRule
import com.google.android.material.navigation.NavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The Market screen, opened from the drawer as Asha (120 yellow, 40 blue coins). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class MarketFragmentTest {
    // The screen's coroutines resume on the test thread, as on the app's main thread.
    @OptIn(ExperimentalTestApi::class)
    private val compose = createEmptyComposeRule(effectContext = StandardTestDispatcher())

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    @After
    fun signOut() {
        RetrofitClient.tokenProvider = null
    }

    @Test
    fun itemsByCategoryAPurchaseSpendsCoinsAndShowsInOrdersAndInventory() {
        startSignedIn(logIn("asha@example.com", "asha-pass-1")).use { scenario ->
            scenario.onActivity { it.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_market, 0) }
            compose.waitFor("Focus Headphones")
            compose.onNodeWithText("Gadgets").performClick()
            compose.onNodeWithText("Gratitude Journal").assertDoesNotExist()
            compose.onNodeWithText("All").performClick()

            compose.button("Purchase", "Gratitude Journal").performClick()
            compose.show("Purchase completed for Gratitude Journal.")
            compose.show("Gratitude Journal x1").assertExists()
            compose.show("Gratitude Journal\nRequested - Fulfillment: manual").assertExists()
            val asha = Backend.table("users").single { it.get("id").asString == "u-asha" }
            assertEquals(70, asha.getAsJsonObject("progress").get("yellowCoins").asInt)

            // The session (parent-approved, so requested) costs 100 yellow coins, more than the 70
            // left: the server's reason shows.
            compose.button("Request", "Mentor Session").performClick()
            compose.show("Purchase failed: Not enough yellow coins: 100 needed")
            assertEquals(1, Backend.table("marketPurchases").size)
        }
    }
}
