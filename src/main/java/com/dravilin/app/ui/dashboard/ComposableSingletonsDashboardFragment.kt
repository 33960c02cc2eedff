package com.dravilin.app.ui.dashboard

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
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
     * Each value here is built once by composableLambdaInstance and reused on every composition,
     * so no lambda in this object may capture outside state. The integer key identifies the
     * lambda's group and every key here is distinct. Passing false means the instance does not
     * track recomposition, which holds only while the content reads no state.
     */
    internal val `lambda$556247393`: @Composable LazyItemScope.() -> Unit = composableLambdaInstance(556247393, false) @Composable { it: LazyItemScope ->
        InfoCard(
            title = "No cached profile shown",
            body = "For your security and accuracy, Dravilin only displays verified profile data from the server."
        )
    } as @Composable LazyItemScope.() -> Unit

    /**
     * This label also appears under another key further down. The two are separate instances, so
     * changing one text leaves the other as it is.
     */
    internal val `lambda$_1825117150`: @Composable RowScope.() -> Unit = composableLambdaInstance(-1825117150, false) @Composable { it: RowScope ->
        Text(text = "Open Privacy Policy")
    } as @Composable RowScope.() -> Unit

    internal val `lambda$_1992749365`: @Composable RowScope.() -> Unit = composableLambdaInstance(-1992749365, false) @Composable { it: RowScope ->
        Text(text = "Open Account Deletion Request")
    } as @Composable RowScope.() -> Unit

    internal val `lambda$1752532569`: @Composable LazyItemScope.() -> Unit = composableLambdaInstance(1752532569, false) @Composable { it: LazyItemScope ->
        EmptyState(
            title = "No Lesson Certificates Yet",
            body = "Complete all checkpoints of any lesson in Recovery, Forge, or Warrior mode to earn your official completion certificate!"
        )
    } as @Composable LazyItemScope.() -> Unit

    internal val `lambda$_729484030`: @Composable LazyItemScope.() -> Unit = composableLambdaInstance(-729484030, false) @Composable { it: LazyItemScope ->
        EmptyState(
            title = "No Skill Certificates Unlocked Yet",
            body = "Progress through Gurukul gate requirements to unlock cognitive and survival skill certificates!"
        )
    } as @Composable LazyItemScope.() -> Unit

    /**
     * Profile form labels take no receiver because they fill plain () -> Unit slots, unlike the
     * RowScope button contents. Each label is a fixed string with no field state.
     */
    internal val `lambda$_1235214754`: @Composable () -> Unit = composableLambdaInstance(-1235214754, false) @Composable {
        Text(text = "First name")
    } as @Composable () -> Unit

    internal val `lambda$_569414137`: @Composable () -> Unit = composableLambdaInstance(-569414137, false) @Composable {
        Text(text = "Last name")
    } as @Composable () -> Unit

    internal val `lambda$802069094`: @Composable () -> Unit = composableLambdaInstance(802069094, false) @Composable {
        Text(text = "Username")
    } as @Composable () -> Unit

    internal val `lambda$_2121414971`: @Composable () -> Unit = composableLambdaInstance(-2121414971, false) @Composable {
        Text(text = "Mobile number")
    } as @Composable () -> Unit

    /**
     * The label only states the expected date format. Nothing here checks or parses what is typed.
     */
    internal val `lambda$_749931740`: @Composable () -> Unit = composableLambdaInstance(-749931740, false) @Composable {
        Text(text = "Date of birth (YYYY-MM-DD)")
    } as @Composable () -> Unit

    internal val `lambda$621551491`: @Composable () -> Unit = composableLambdaInstance(621551491, false) @Composable {
        Text(text = "Street Address / Flat No.")
    } as @Composable () -> Unit

    internal val `lambda$1993034722`: @Composable () -> Unit = composableLambdaInstance(1993034722, false) @Composable {
        Text(text = "Landmark / Nearby Area")
    } as @Composable () -> Unit

    internal val `lambda$_930449343`: @Composable () -> Unit = composableLambdaInstance(-930449343, false) @Composable {
        Text(text = "City")
    } as @Composable () -> Unit

    internal val `lambda$441033888`: @Composable () -> Unit = composableLambdaInstance(441033888, false) @Composable {
        Text(text = "State")
    } as @Composable () -> Unit

    internal val `lambda$1812517119`: @Composable () -> Unit = composableLambdaInstance(1812517119, false) @Composable {
        Text(text = "Pincode / Postal Code")
    } as @Composable () -> Unit

    internal val `lambda$1935558423`: @Composable () -> Unit = composableLambdaInstance(1935558423, false) @Composable {
        Text(text = "Country")
    } as @Composable () -> Unit

    /**
     * This is only the button's content. The save action is supplied wherever this lambda is
     * passed as a button body.
     */
    internal val `lambda$_1774761656`: @Composable RowScope.() -> Unit = composableLambdaInstance(-1774761656, false) @Composable { it: RowScope ->
        Text(text = "Save Profile")
    } as @Composable RowScope.() -> Unit

    internal val `lambda$1319830433`: @Composable LazyItemScope.() -> Unit = composableLambdaInstance(1319830433, false) @Composable { it: LazyItemScope ->
        EmptyState(title = "No achievements yet", body = "Complete lessons, quizzes, games, and daily activities to unlock them.")
    } as @Composable LazyItemScope.() -> Unit

    /**
     * Badge section headers share a plain bold style, unlike the uppercase stat headers below.
     * Changing the weight in one place does not update the others.
     */
    internal val `lambda$_191271926`: @Composable LazyItemScope.() -> Unit = composableLambdaInstance(-191271926, false) @Composable { it: LazyItemScope ->
        Text(
            text = "Unlocked Milestones",
            fontWeight = FontWeight.Bold
        )
    } as @Composable LazyItemScope.() -> Unit

    internal val `lambda$_1933495767`: @Composable LazyItemScope.() -> Unit = composableLambdaInstance(-1933495767, false) @Composable { it: LazyItemScope ->
        Text(
            text = "Weekly Tournament Badges",
            fontWeight = FontWeight.Bold
        )
    } as @Composable LazyItemScope.() -> Unit

    internal val `lambda$619247688`: @Composable LazyItemScope.() -> Unit = composableLambdaInstance(619247688, false) @Composable { it: LazyItemScope ->
        Text(
            text = "Monthly Tournament Badges",
            fontWeight = FontWeight.Bold
        )
    } as @Composable LazyItemScope.() -> Unit

    internal val `lambda$_1122976153`: @Composable LazyItemScope.() -> Unit = composableLambdaInstance(-1122976153, false) @Composable { it: LazyItemScope ->
        Text(
            text = "Event Tournament Badges",
            fontWeight = FontWeight.Bold
        )
    } as @Composable LazyItemScope.() -> Unit

    internal val `lambda$1429767302`: @Composable LazyItemScope.() -> Unit = composableLambdaInstance(1429767302, false) @Composable { it: LazyItemScope ->
        Text(
            text = "Other Badges",
            fontWeight = FontWeight.Bold
        )
    } as @Composable LazyItemScope.() -> Unit

    /**
     * This separate instance has the same text as the one near the top. Keep both in step if the
     * wording changes.
     */
    internal val `lambda$448191812`: @Composable RowScope.() -> Unit = composableLambdaInstance(448191812, false) @Composable { it: RowScope ->
        Text(text = "Open Privacy Policy")
    } as @Composable RowScope.() -> Unit

    internal val `lambda$_2111085843`: @Composable RowScope.() -> Unit = composableLambdaInstance(-2111085843, false) @Composable { it: RowScope ->
        Text(text = "Open Web Deletion Request")
    } as @Composable RowScope.() -> Unit

    internal val `lambda$238600838`: @Composable RowScope.() -> Unit = composableLambdaInstance(238600838, false) @Composable { it: RowScope ->
        Text(text = "Request Account Deletion")
    } as @Composable RowScope.() -> Unit

    /**
     * The title and body for the deletion confirmation are no-argument slots. Cancel uses a
     * RowScope body because it fills a button.
     */
    internal val `lambda$_869880180`: @Composable () -> Unit = composableLambdaInstance(-869880180, false) @Composable {
        Text(text = "Request account deletion?")
    } as @Composable () -> Unit

    /**
     * The body tells the user the request is verified before it is processed. It does not say the
     * account is deleted at once, so the wording should stay in step with how requests are
     * actually handled.
     */
    internal val `lambda$_631013747`: @Composable () -> Unit = composableLambdaInstance(-631013747, false) @Composable {
        Text(text = "This submits a request to delete your Dravilin account and associated personal data. The request will be verified before it is processed.")
    } as @Composable () -> Unit

    internal val `lambda$1635201543`: @Composable RowScope.() -> Unit = composableLambdaInstance(1635201543, false) @Composable { it: RowScope ->
        Text(text = "Cancel")
    } as @Composable RowScope.() -> Unit

    /**
     * Color(Long) reads a packed ARGB value from the low 32 bits. Pass a Long literal, because an
     * Int with the top bit set would be read differently.
     */
    internal val `lambda$_1129543037`: @Composable LazyItemScope.() -> Unit = composableLambdaInstance(-1129543037, false) @Composable {
            it: LazyItemScope ->
        InfoCard(
            title = "Coin Wallet",
            body = "Yellow coins buy Market rewards. Dravilin coins come from cognitive training. Green coins reward real-world and survival skills.",
            accent = Color(4279673674),
        )
    } as @Composable LazyItemScope.() -> Unit

    /**
     * The stat section headers share one style: 12.sp, ExtraBold, 1.2.sp letter spacing and 2.dp
     * bottom padding. Keep them alike so the sections line up. This first header uses a 6.dp
     * spacer while the later ones use 10.dp, which leaves a smaller gap above the opening section.
     */
    internal val `lambda$_122861790`: @Composable LazyItemScope.() -> Unit = composableLambdaInstance(-122861790, false) @Composable {
            it: LazyItemScope ->
        Spacer(modifier = Modifier.height(6.dp))
        // The bottom padding keeps the header close to the rows beneath it. Each header differs
        // only in its text and colour.
        Text(
            text = "🌟 OVERALL SCORES & STREAK",
            modifier = Modifier.padding(bottom = 2.dp),
            color = Color(4294286859),
            fontSize = 12.sp,
            fontWeight = FontWeight.ExtraBold,
            letterSpacing = 1.2.sp,
        )
    } as @Composable LazyItemScope.() -> Unit

    internal val `lambda$687657824`: @Composable LazyItemScope.() -> Unit = composableLambdaInstance(687657824, false) @Composable {
            it: LazyItemScope ->
        Spacer(modifier = Modifier.height(10.dp))
        Text(
            text = "⚡ EXPERIENCE POINTS (XP BREAKDOWN)",
            modifier = Modifier.padding(bottom = 2.dp),
            color = Color(4281908728),
            fontSize = 12.sp,
            fontWeight = FontWeight.ExtraBold,
            letterSpacing = 1.2.sp,
        )
    } as @Composable LazyItemScope.() -> Unit

    internal val `lambda$1498177438`: @Composable LazyItemScope.() -> Unit = composableLambdaInstance(1498177438, false) @Composable {
            it: LazyItemScope ->
        Spacer(modifier = Modifier.height(10.dp))
        Text(
            text = "📚 LESSONS, SKILLS & GAMES COUNT",
            modifier = Modifier.padding(bottom = 2.dp),
            color = Color(4279286145),
            fontSize = 12.sp,
            fontWeight = FontWeight.ExtraBold,
            letterSpacing = 1.2.sp,
        )
    } as @Composable LazyItemScope.() -> Unit

    internal val `lambda$_1986270244`: @Composable LazyItemScope.() -> Unit = composableLambdaInstance(-1986270244, false) @Composable {
            it: LazyItemScope ->
        Spacer(modifier = Modifier.height(10.dp))
        Text(
            text = "🪙 COIN WALLET BALANCES",
            modifier = Modifier.padding(bottom = 2.dp),
            color = Color(4289170426),
            fontSize = 12.sp,
            fontWeight = FontWeight.ExtraBold,
            letterSpacing = 1.2.sp,
        )
    } as @Composable LazyItemScope.() -> Unit

    internal val `lambda$_1175750630`: @Composable LazyItemScope.() -> Unit = composableLambdaInstance(-1175750630, false) @Composable {
            it: LazyItemScope ->
        Spacer(modifier = Modifier.height(10.dp))
        Text(
            text = "🛡️ CURRENT JOURNEY TIER",
            modifier = Modifier.padding(bottom = 2.dp),
            color = Color(4286680312),
            fontSize = 12.sp,
            fontWeight = FontWeight.ExtraBold,
            letterSpacing = 1.2.sp,
        )
    } as @Composable LazyItemScope.() -> Unit

    internal val `lambda$_1466195481`: @Composable LazyItemScope.() -> Unit = composableLambdaInstance(-1466195481, false) @Composable { it: LazyItemScope ->
        Text(
            text = "Competitive Badges",
            fontWeight = FontWeight.Bold
        )
    } as @Composable LazyItemScope.() -> Unit

    internal val `lambda$1086547974`: @Composable LazyItemScope.() -> Unit = composableLambdaInstance(1086547974, false) @Composable { it: LazyItemScope ->
        Text(
            text = "Earned Badges Detail",
            fontWeight = FontWeight.Bold
        )
    } as @Composable LazyItemScope.() -> Unit

    internal val `lambda$_616330177`: @Composable LazyItemScope.() -> Unit = composableLambdaInstance(-616330177, false) @Composable { it: LazyItemScope ->
        Text(text = "Recent XP Activity")
    } as @Composable LazyItemScope.() -> Unit

    internal val `lambda$_655675867`: @Composable LazyItemScope.() -> Unit = composableLambdaInstance(-655675867, false) @Composable { it: LazyItemScope ->
        EmptyState(title = "No XP events yet", body = "Complete a checkup, quiz, lesson, or game to start building history.")
    } as @Composable LazyItemScope.() -> Unit

    internal val `lambda$_978265166`: @Composable RowScope.() -> Unit = composableLambdaInstance(-978265166, false) @Composable { it: RowScope ->
        Text(text = "View Certificates")
    } as @Composable RowScope.() -> Unit

    internal val `lambda$58592233`: @Composable RowScope.() -> Unit = composableLambdaInstance(58592233, false) @Composable { it: RowScope ->
        Text(text = "Refresh")
    } as @Composable RowScope.() -> Unit

    /**
     * The text colour is set explicitly, so it overrides the content colour the button would
     * otherwise provide.
     */
    internal val `lambda$1061228334`: @Composable RowScope.() -> Unit = composableLambdaInstance(1061228334, false) @Composable { it: RowScope ->
        Text(
            text = "Close Certificate",
            color = Color.Black,
            fontWeight = FontWeight.Bold
        )
    } as @Composable RowScope.() -> Unit
}
