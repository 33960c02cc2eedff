/*
 * Tests the Community screen of MainActivity on a tall w411dp-h1600dp screen, signed in against
 * the backend that BackendRule sets up. Each test logs in, starts a signed-in activity and
 * navigates to nav_community. It then drives the feed, the post dialog and the Market and Events
 * tabs through the compose rule, checking both the screen and the backend rows the actions write.
 * Rows are looked up by a single matching field, so a missing or duplicated row fails the test.
 * After each test the static token provider is cleared.
 */
package com.dravilin.app.ui.community

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import com.dravilin.app.R
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.AuthResponse
import com.dravilin.app.network.models.VerifyRegistrationRequest
import com.dravilin.app.network.models.RegisterRequest
import com.dravilin.stubs.backend.Backend
import com.dravilin.stubs.backend.BackendRule
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The Community screen (nav_community): Asha is a student with 120 yellow and 40 blue coins. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class CommunityFragmentTest {
    /**
     * Wrapped by the chain below rather than annotated, so its order relative to the backend is
     * explicit.
     */
    private val compose = createEmptyComposeRule()

    /**
     * BackendRule is outer, so seeded tables exist before the compose rule runs.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    /**
     * RetrofitClient.tokenProvider is static, so a token left from this test would follow the next
     * one.
     */
    @After
    fun signOut() {
        RetrofitClient.tokenProvider = null
    }

    /**
     * Navigation runs inside onActivity, on the main thread.
     */
    private fun openCommunity(auth: AuthResponse) = startSignedIn(auth).also { scenario ->
        scenario.onActivity { scenario.navController().navigate(R.id.nav_community) }
    }

    /**
     * The safe call skips rows that lack the field instead of throwing; single still demands
     * exactly one match.
     */
    private fun row(table: String, field: String, value: String) = Backend.table(table).single { it.get(field)?.asString == value }

    @Test
    fun feedLoadsFiltersTakesACommentAndPlaysAChallenge() {
        openCommunity(logIn("asha@example.com", "asha-pass-1")).use { scenario ->
            compose.waitFor("Small wins count")
            // Only admins get the Create button.
            compose.onNodeWithText("Create").assertDoesNotExist()
            // The Stress filter keeps the matching post and hides the others.
            compose.onNodeWithText("Stress").performClick()
            compose.onNodeWithText("Breathing before exams").assertExists()
            compose.onNodeWithText("Small wins count").assertDoesNotExist()
            compose.onNodeWithText("All").performClick()

            compose.show("Comments (1)").performClick()
            compose.onNodeWithText("Ravi Kumar: Finished my homework early.").assertExists()
            compose.onNode(hasSetTextAction()).performTextInput("Wrote a thank-you note")
            compose.onNodeWithText("Send").performClick()
            compose.waitFor("Asha Verma: Wrote a thank-you note")
            // The draft is cleared once the server took it, so the placeholder shows again.
            compose.onNodeWithText("Add reflection...").assertExists()
            // The new comment is stored against post 1, the post whose comment thread was opened.
            assertEquals(1, row("communityComments", "body", "Wrote a thank-you note").get("postId").asInt)

            compose.show("Play").performClick()
            // Play opens the games screen with the challenge's game mode as an argument.
            scenario.assertOpened(R.id.nav_games, "gameModeId", "memory-match")
        }
    }

    // A text field in a dialog never idles under a width/height qualifier.
    @Test
    @Config(qualifiers = "en")
    fun anAdminPublishesAPost() {
        // The admin role is set at registration, so the test creates its own admin instead of
        // using a seed user.
        val request = RegisterRequest("lena@example.com", "lena", "lena-pass-1", "Lena", "Das", role = "admin")
        val admin = runBlocking {
            RetrofitClient.authApi.requestRegistrationOTP(request)
            val otp = Backend.latestOtp("lena@example.com")!!
            // The OTP comes from the backend's record of what it mailed; body()!! fails the test
            // if verification is refused.
            with(request) { RetrofitClient.authApi.verifyRegistrationOTP(VerifyRegistrationRequest(email, username, password, firstName, lastName, role, otp)) }.body()!!
        }
        openCommunity(admin).use {
            // The Create button appears only for admins.
            compose.waitFor("Create")
            compose.onNodeWithText("Create").performClick()
            compose.onNodeWithText("Post Title").performTextInput("Focus sprints")
            compose.onNodeWithText("What did you learn today?").performTextInput("Ten minutes, then a stretch.")
            // Limited to nodes inside the dialog, so a node with the same text elsewhere on screen
            // is not picked.
            compose.onNode(hasText("Focus") and hasAnyAncestor(isDialog())).performClick()
            // The dialog runs past the default screen's bottom, so this row is clicked by its action.
            compose.onNodeWithText("Allow users to comment").performSemanticsAction(SemanticsActions.OnClick)
            compose.onNodeWithText("Publish").performClick()
            compose.show("Reflection successfully published!")
            compose.show("Focus sprints").assertExists()
            val post = row("communityPosts", "title", "Focus sprints")
            assertEquals("Focus", post.get("topic").asString)
            // The author is stored as the first and last name given at registration.
            assertEquals("Lena Das", post.get("author").asString)
            assertEquals(true, post.get("allowComments").asBoolean)
        }
    }

    @Test
    fun marketTabBuysANearbyProductWithCoinsAndRedeemsAReward() {
        openCommunity(logIn("asha@example.com", "asha-pass-1")).use {
            compose.waitFor("Small wins count")
            compose.onNodeWithText("Market").performClick()
            compose.show("Baharse Shop").performClick()
            compose.waitFor("Herbal Tea Pack")
            // Only vendors within reach of the saved location are offered.
            compose.onNodeWithText("Desk Lamp", substring = true).assertDoesNotExist()

            // The mat costs 60 blue coins; Asha has 40.
            compose.button("Buy", "Yoga Mat").performClick()
            compose.show("Purchase failed. Verify your coin balance.")
            compose.button("Buy", "Herbal Tea Pack").performClick()
            compose.show("Order requested. Track it in Requested.")
            // The order shows under Requested, the chip the purchase selected.
            compose.show("Fulfillment: baharse - Green Leaf Store").assertExists()
            assertEquals("requested", row("marketPurchases", "providerProductId", "101").get("status").asString)
            // 40 − 20 = 20 blue coins left, so the tea pack cost 20.
            assertEquals(20, row("users", "id", "u-asha").getAsJsonObject("progress").get("blueCoins").asInt)

            compose.show("Order Gift").performClick()
            compose.show("Redeem").performClick()
            compose.show("Reward redeemed. Track it in Requested.")
            compose.show("• Gratitude Journal (Quantity: 1)").assertExists()
            // 120 − 70: the reward cost 50 gold coins.
            assertEquals(70, row("users", "id", "u-asha").getAsJsonObject("progress").get("yellowCoins").asInt)
        }
    }

    @Test
    fun eventsTabRegistersCancelsAndOpensTheEventQuiz() {
        openCommunity(logIn("asha@example.com", "asha-pass-1")).use { scenario ->
            compose.waitFor("Small wins count")
            compose.onNodeWithText("Events").performClick()
            compose.show("Calm Minds Workshop").assertExists()
            compose.show("Kindness Week").assertExists()
            // The quiz opens only to those registered.
            compose.onNodeWithText("Event Quiz").assertDoesNotExist()

            // Joining changes the card's button to "Registered ✓"; clicking that cancels the
            // registration.
            compose.button("Join Event", "Kindness Week").performClick()
            compose.waitFor("Successfully registered for Kindness Week!")
            compose.show("Registered ✓").performClick()
            compose.waitFor("Cancelled registration for Kindness Week.")
            // Cancelling removes the registration row on the server.
            assertEquals(0, Backend.table("eventRegistrations").count { it.get("userId").asString == "u-asha" })

            // The card's button follows once the registrations have reloaded.
            compose.waitUntil(timeoutMillis = 10_000) { runCatching { compose.button("Join Event", "Kindness Week").assertExists() }.isSuccess }
            // Registering again makes the quiz button appear.
            compose.button("Join Event", "Kindness Week").performClick()
            compose.show("Event Quiz").performClick()
            scenario.assertOpened(R.id.nav_quiz, "quizId", "q-event-kindness")
            // The registration made just before the quiz links the user to the event.
            assertEquals("e-kindness", row("eventRegistrations", "userId", "u-asha").get("eventId").asString)
        }
    }
}
