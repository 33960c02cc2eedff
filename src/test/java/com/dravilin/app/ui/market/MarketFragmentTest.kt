package com.dravilin.app.ui.market

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import com.dravilin.app.R
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.ui.community.logIn
import com.dravilin.app.ui.community.startSignedIn
import com.dravilin.app.ui.games.awaitShown
import com.dravilin.app.ui.games.shows
import com.dravilin.app.ui.games.tap
import com.dravilin.stubs.backend.Backend
import com.dravilin.stubs.backend.BackendRule
import com.google.android.material.navigation.NavigationView
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The Market screen, opened from the drawer as Asha (120 yellow, 40 blue coins). The screen's
 * coroutines resume on the test's dispatcher, on the main thread as in the app, and a screen tall
 * enough for the whole list keeps every card composed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h4000dp")
class MarketFragmentTest {
    @OptIn(ExperimentalTestApi::class)
    private val compose = createEmptyComposeRule(effectContext = StandardTestDispatcher())

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    @Before
    fun manualClock() {
        compose.mainClock.autoAdvance = false
    }

    @After
    fun signOut() {
        RetrofitClient.tokenProvider = null
    }

    /** The [label] button on the card that names [item]. */
    private fun button(label: String, item: String) {
        compose.onNode(hasText(label) and hasAnyAncestor(hasAnyChild(hasText(item, substring = true)))).performClick()
    }

    @Test
    fun itemsByCategoryAPurchaseSpendsCoinsAndShowsInOrdersAndInventory() {
        startSignedIn(logIn("asha@example.com", "asha-pass-1")).use { scenario ->
            scenario.onActivity { it.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_market, 0) }
            compose.awaitShown("Focus Headphones")
            compose.tap("Gadgets")
            assertFalse(compose.shows("Gratitude Journal"))
            compose.tap("All")

            button("Purchase", "Gratitude Journal")
            compose.awaitShown("Purchase completed for Gratitude Journal.")
            compose.awaitShown("Gratitude Journal x1")
            compose.awaitShown("Gratitude Journal\nRequested - Fulfillment: manual", substring = true)
            val asha = Backend.table("users").single { it.get("id").asString == "u-asha" }
            assertEquals(70, asha.getAsJsonObject("progress").get("yellowCoins").asInt)

            // The session (parent-approved, so requested) costs 100 yellow coins, more than the 70
            // left: the server's reason shows.
            button("Request", "Mentor Session")
            compose.awaitShown("Purchase failed: Not enough yellow coins: 100 needed")
            assertEquals(1, Backend.table("marketPurchases").size)
        }
    }
}
