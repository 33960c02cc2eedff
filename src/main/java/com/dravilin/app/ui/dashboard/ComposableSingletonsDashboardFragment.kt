/*
 * Holds fixed pieces of dashboard UI as composable lambda values: empty-state and info cards,
 * section headers, and short text labels for buttons, form fields and a deletion dialog. Each
 * value is a lambda meant to be passed into a slot of another composable, and its receiver type
 * decides which slots accept it: LazyItemScope values fit list item content, RowScope values fit
 * row-shaped content such as button bodies, and values with no receiver fit plain composable
 * slots. No value reads parameters or state, so each renders the same output on every composition
 * and the object holds nothing mutable.
 */
package com.dravilin.app.ui.dashboard

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dravilin.app.ui.common.EmptyState
import com.dravilin.app.ui.common.InfoCard

// Shared, non-capturing composable lambdas used by the dashboard screens.
internal object ComposableSingletonsDashboardFragment {

    /**
     * Each value here is built once and reused on every composition, so no lambda in this object
     * may capture outside state.
     */
    internal val noCachedProfileCard: @Composable LazyItemScope.() -> Unit = {
        InfoCard(
            title = "No cached profile shown",
            body = "For your security and accuracy, Dravilin only displays verified profile data from the server."
        )
    }

    /**
     * This label also appears under another name further down. The two are separate instances, so
     * changing one text leaves the other as it is.
     */
    internal val openPrivacyPolicyLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Open Privacy Policy")
    }

    /**
     * The RowScope receiver only limits where this can be invoked; the Text call inside uses no
     * RowScope modifier.
     */
    internal val openAccountDeletionRequestLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Open Account Deletion Request")
    }

    /**
     * The body is a fixed string and is not built from lesson or mode data, so it does not follow
     * changes to those rules.
     */
    internal val noLessonCertificatesCard: @Composable LazyItemScope.() -> Unit = {
        EmptyState(
            title = "No Lesson Certificates Yet",
            body = "Complete all checkpoints of any lesson in Recovery, Forge, or Warrior mode to earn your official completion certificate!"
        )
    }

    /**
     * Built on EmptyState under a LazyItemScope receiver, so the whole card can be emitted as one
     * list item.
     */
    internal val noSkillCertificatesCard: @Composable LazyItemScope.() -> Unit = {
        EmptyState(
            title = "No Skill Certificates Unlocked Yet",
            body = "Progress through Gurukul gate requirements to unlock cognitive and survival skill certificates!"
        )
    }

    internal val firstNameLabel: @Composable () -> Unit = {
        Text(text = "First name")
    }

    internal val lastNameLabel: @Composable () -> Unit = {
        Text(text = "Last name")
    }

    internal val usernameLabel: @Composable () -> Unit = {
        Text(text = "Username")
    }

    internal val mobileNumberLabel: @Composable () -> Unit = {
        Text(text = "Mobile number")
    }

    /**
     * The format hint is only text; this lambda does no parsing or checking of the entered value.
     */
    internal val dateOfBirthLabel: @Composable () -> Unit = {
        Text(text = "Date of birth (YYYY-MM-DD)")
    }

    internal val streetAddressLabel: @Composable () -> Unit = {
        Text(text = "Street Address / Flat No.")
    }

    internal val landmarkLabel: @Composable () -> Unit = {
        Text(text = "Landmark / Nearby Area")
    }

    internal val cityLabel: @Composable () -> Unit = {
        Text(text = "City")
    }

    internal val stateLabel: @Composable () -> Unit = {
        Text(text = "State")
    }

    internal val pincodeLabel: @Composable () -> Unit = {
        Text(text = "Pincode / Postal Code")
    }

    internal val countryLabel: @Composable () -> Unit = {
        Text(text = "Country")
    }

    /**
     * The lambda holds no click handler, so the save action comes from whichever composable hosts
     * this content.
     */
    internal val saveProfileLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Save Profile")
    }

    internal val noAchievementsCard: @Composable LazyItemScope.() -> Unit = {
        EmptyState(title = "No achievements yet", body = "Complete lessons, quizzes, games, and daily activities to unlock them.")
    }

    /**
     * FontWeight.Bold is the only styling given, so the size and color come from the ambient
     * Material3 text style and content color.
     */
    internal val unlockedMilestonesHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Unlocked Milestones",
            fontWeight = FontWeight.Bold
        )
    }

    internal val weeklyBadgesHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Weekly Tournament Badges",
            fontWeight = FontWeight.Bold
        )
    }

    internal val monthlyBadgesHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Monthly Tournament Badges",
            fontWeight = FontWeight.Bold
        )
    }

    internal val eventBadgesHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Event Tournament Badges",
            fontWeight = FontWeight.Bold
        )
    }

    internal val otherBadgesHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Other Badges",
            fontWeight = FontWeight.Bold
        )
    }

    internal val openPrivacyPolicyLabel2: @Composable RowScope.() -> Unit = {
        Text(text = "Open Privacy Policy")
    }

    internal val openWebDeletionRequestLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Open Web Deletion Request")
    }

    internal val requestAccountDeletionLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Request Account Deletion")
    }

    /**
     * Title and text are separate receiver-less lambdas, one per dialog slot, so each can be
     * changed alone.
     */
    internal val deletionDialogTitle: @Composable () -> Unit = {
        Text(text = "Request account deletion?")
    }

    /**
     * The lambda only displays this wording; it triggers no request itself.
     */
    internal val deletionDialogText: @Composable () -> Unit = {
        Text(text = "This submits a request to delete your Dravilin account and associated personal data. The request will be verified before it is processed.")
    }

    /**
     * Unlike the dialog title and text, this uses a RowScope receiver, so it fits a button content
     * slot.
     */
    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Cancel")
    }

    /**
     * The accent is a Color built from a Long constant; how the accent is drawn is decided inside
     * InfoCard.
     */
    internal val coinWalletCard: @Composable LazyItemScope.() -> Unit = {
        InfoCard(
            title = "Coin Wallet",
            body = "Yellow coins buy Market rewards. Dravilin coins come from cognitive training. Green coins reward real-world and survival skills.",
            accent = Color(4279673674),
        )
    }

    /**
     * Spacer and Text are emitted in order within the same item, so the gap sits above the header
     * and inside the item's bounds; this header uses 6.dp where the other four emoji headers use
     * 10.dp.
     */
    internal val overallScoresHeader: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(6.dp))
        Text(
            text = "🌟 OVERALL SCORES & STREAK",
            modifier = Modifier.padding(bottom = 2.dp),
            color = Color(4294286859),
            fontSize = 12.sp,
            fontWeight = FontWeight.ExtraBold,
            letterSpacing = 1.2.sp,
        )
    }

    /**
     * Copies the style of the other emoji headers except for spacer height and color; nothing is
     * shared between the five, so a style change must be made in each. The letter spacing of
     * 1.2.sp is one tenth of the 12.sp font size.
     */
    internal val xpBreakdownHeader: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(10.dp))
        Text(
            text = "⚡ EXPERIENCE POINTS (XP BREAKDOWN)",
            modifier = Modifier.padding(bottom = 2.dp),
            color = Color(4281908728),
            fontSize = 12.sp,
            fontWeight = FontWeight.ExtraBold,
            letterSpacing = 1.2.sp,
        )
    }

    /**
     * Same layout as the other emoji headers: a 10.dp spacer, then 12.sp extra-bold text with 2.dp
     * bottom padding.
     */
    internal val countsHeader: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(10.dp))
        Text(
            text = "📚 LESSONS, SKILLS & GAMES COUNT",
            modifier = Modifier.padding(bottom = 2.dp),
            color = Color(4279286145),
            fontSize = 12.sp,
            fontWeight = FontWeight.ExtraBold,
            letterSpacing = 1.2.sp,
        )
    }

    /**
     * Differs from its sibling headers only in text and color constant.
     */
    internal val walletBalancesHeader: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(10.dp))
        Text(
            text = "🪙 COIN WALLET BALANCES",
            modifier = Modifier.padding(bottom = 2.dp),
            color = Color(4289170426),
            fontSize = 12.sp,
            fontWeight = FontWeight.ExtraBold,
            letterSpacing = 1.2.sp,
        )
    }

    /**
     * The emoji in the text is part of the string itself, not a separate icon, so it takes the
     * same font size and spacing.
     */
    internal val journeyTierHeader: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(10.dp))
        Text(
            text = "🛡️ CURRENT JOURNEY TIER",
            modifier = Modifier.padding(bottom = 2.dp),
            color = Color(4286680312),
            fontSize = 12.sp,
            fontWeight = FontWeight.ExtraBold,
            letterSpacing = 1.2.sp,
        )
    }

    /**
     * Plain bold header with no spacer, so any gap before it must come from the list's own
     * arrangement or the previous item.
     */
    internal val competitiveBadgesHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Competitive Badges",
            fontWeight = FontWeight.Bold
        )
    }

    internal val earnedBadgesDetailHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Earned Badges Detail",
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Unlike the other list headers this has no FontWeight, so it renders in the ambient style's
     * default weight.
     */
    internal val recentXpHeader: @Composable LazyItemScope.() -> Unit = {
        Text(text = "Recent XP Activity")
    }

    /**
     * Fixed empty-state text; it does not check whether events exist, so the host decides when to
     * show it.
     */
    internal val noXpEventsCard: @Composable LazyItemScope.() -> Unit = {
        EmptyState(title = "No XP events yet", body = "Complete a checkup, quiz, lesson, or game to start building history.")
    }

    internal val viewCertificatesLabel: @Composable RowScope.() -> Unit = {
        Text(text = "View Certificates")
    }

    internal val refreshLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Refresh")
    }

    /**
     * Color.Black is set explicitly, overriding the content color a host button would supply, so
     * the text stays black whatever the host's colors.
     */
    internal val closeCertificateLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Close Certificate",
            color = Color.Black,
            fontWeight = FontWeight.Bold
        )
    }
}
