package com.dravilin.app.ui.experts

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.dravilin.app.R
import com.dravilin.app.ui.leaderboard.launchSignedIn
import com.dravilin.app.ui.leaderboard.waitForText
import com.dravilin.stubs.backend.Backend
import com.dravilin.stubs.backend.BackendRule
import com.dravilin.stubs.backend.int
import com.dravilin.stubs.backend.str
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExpertsScreenTest {
    @get:Rule
    val backend = BackendRule()

    @get:Rule
    val compose = createEmptyComposeRule()

    private fun blueCoins(userId: String) =
        Backend.table("users").first { it.str("id") == userId }.getAsJsonObject("progress").int("blueCoins")

    @Test
    fun categoryChipFiltersAndBookingSpendsTheFee() {
        launchSignedIn(email = "asha@example.com", password = "asha-pass-1", destination = R.id.nav_experts).use {
            // Dr. Kiran Rao is still pending approval, so three experts are recommended.
            compose.waitForText("Dr. Meera Shah")
            compose.onNodeWithText("Dr. Kiran Rao").assertDoesNotExist()
            compose.onNodeWithText("Mentor").performClick()
            compose.onNodeWithText("Dr. Meera Shah").assertDoesNotExist()
            compose.onNodeWithText("Request").performScrollTo().performClick()
            compose.onNodeWithText("Request Guidance: Rohan Iyer").assertExists()
            compose.onNode(hasSetTextAction()).performTextInput("A revision plan for exams")
            compose.onNodeWithText("Submit Request").performClick()
            compose.waitForText("Guidance request successfully submitted for Rohan Iyer!")
            val booking = Backend.table("expertBookings").single()
            assertEquals("x-rohan", booking.str("expertId"))
            assertEquals("A revision plan for exams", booking.str("notes"))
            assertEquals(40 - 20, blueCoins("u-asha"))
        }
    }

    @Test
    fun bookingWithTooFewBlueCoinsShowsTheRefusal() {
        launchSignedIn(email = "ravi@example.com", password = "ravi-pass-1", destination = R.id.nav_experts).use {
            compose.waitForText("Dr. Meera Shah")
            compose.onAllNodesWithText("Request").onFirst().performScrollTo().performClick()
            compose.onNodeWithText("Submit Request").performClick()
            compose.waitForText("Insufficient Blue Coins balance.")
            assertEquals(0, Backend.table("expertBookings").size)
            assertEquals(0, blueCoins("u-ravi"))
        }
    }
}
