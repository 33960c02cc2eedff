/*
 * Keeps a fixed set of composable content lambdas for the games screens in one object, so callers
 * pass a ready value instead of writing a new lambda at each call site. The search-field slots
 * take no receiver and use the muted tint. The button labels take a RowScope receiver, so they fit
 * a row-based content slot such as a button's. The list entries take a LazyItemScope receiver, so
 * a lazy list can show them as items. No value captures parameters or state, so each one renders
 * the same content wherever it is called, and the calls need no particular order.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dravilin.app.ui.common.InfoCard
import com.dravilin.app.ui.common.dravilinMuted

// Shared, stateless composable contents for the games screen (button labels, search field slots, list items).
internal object ComposableSingletonsGamesFragment {
    /**
     * Each value is one stored instance, so a caller that passes it gets the same lambda object on
     * every recomposition. This placeholder uses dravilinMuted so it reads as a hint rather than as
     * typed text.
     */
    internal val searchPlaceholder: @Composable () -> Unit = {
        Text(
            "Search games...",
            color = dravilinMuted
        )
    }

    /**
     * The content description is what a screen reader announces for this icon, since the icon has
     * no visible text of its own.
     */
    internal val searchIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Search,
            contentDescription = "Search icon",
            tint = dravilinMuted
        )
    }

    /**
     * The description names the action, clearing the search, rather than the glyph, because that
     * is what a user of a screen reader needs to hear for a tap target.
     */
    internal val clearSearchIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Clear,
            contentDescription = "Clear search",
            tint = dravilinMuted
        )
    }

    /**
     * The RowScope receiver lets this be passed directly as a button's content. White text relies
     * on a dark or coloured container behind it.
     */
    internal val playLabel: @Composable RowScope.() -> Unit = {
        Text(
            "Play",
            color = Color.White
        )
    }

    /**
     * Padding of 24 dp above and 4 dp below puts more space before this header than after it. At
     * 18 sp bold, it is the largest text here except tapNowLabel at 20 sp.
     */
    internal val recentActivityHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "🕒 Recent Activity",
            modifier = Modifier.padding(top = 24.dp, bottom = 4.dp),
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * The accent is a fixed colour literal, not a shared theme value like dravilinMuted, so a
     * change to the theme does not reach this card.
     */
    internal val noGameHistoryCard: @Composable LazyItemScope.() -> Unit = {
        InfoCard(
            "No gameplay history yet",
            "Play any game above to start tracking your mental metrics.",
            accent = Color(0xFF64748B)
        )
    }

    /**
     * At 11 sp, this is the smallest text in the object. Changing the size here affects only the
     * callers that pass this value.
     */
    internal val challengeLabel: @Composable RowScope.() -> Unit = {
        Text(
            "🤝 Challenge",
            color = Color.White,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Many values hold the same white Back label, backLabel among them. Each is a separate
     * instance, so editing one changes only the screens that pass that particular value.
     */
    internal val `lambda$-1786765144`: @Composable RowScope.() -> Unit = {
        Text(
            "Back",
            color = Color.White
        )
    }

    /**
     * Plain button style: white text at the default size and weight, like most labels here.
     */
    internal val replayMelodyLabel: @Composable RowScope.() -> Unit = {
        Text(
            "Replay Melody",
            color = Color.White
        )
    }

    internal val `lambda$1163552123`: @Composable RowScope.() -> Unit = {
        Text(
            "Back",
            color = Color.White
        )
    }

    internal val `lambda$-1634356349`: @Composable RowScope.() -> Unit = {
        Text(
            "Back",
            color = Color.White
        )
    }

    internal val `lambda$584677065`: @Composable RowScope.() -> Unit = {
        Text(
            "Back",
            color = Color.White
        )
    }

    /**
     * At 20 sp bold, this is the largest text in the object. The RowScope receiver still limits it
     * to a row content slot.
     */
    internal val tapNowLabel: @Composable RowScope.() -> Unit = {
        Text(
            "TAP NOW!",
            color = Color.White,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
    }

    internal val `lambda$482422450`: @Composable RowScope.() -> Unit = {
        Text(
            "Back",
            color = Color.White
        )
    }

    internal val `lambda$2123394080`: @Composable RowScope.() -> Unit = {
        Text(
            "Back",
            color = Color.White
        )
    }

    internal val `lambda$560915179`: @Composable RowScope.() -> Unit = {
        Text(
            "Back",
            color = Color.White
        )
    }

    internal val `lambda$-1507484131`: @Composable RowScope.() -> Unit = {
        Text(
            "Back",
            color = Color.White
        )
    }

    /**
     * Identical Retry content also sits in lambda$1363164707 and lambda$-523132000. Restyling this
     * value leaves those two unchanged.
     */
    internal val retryLabel: @Composable RowScope.() -> Unit = {
        Text(
            "Retry",
            color = Color.White
        )
    }

    /**
     * Collect Rewards appears in three values without the gift emoji and in two with it
     * (lambda$1377409631 and collectRewardsGiftLabel). The text differs between the two groups, so
     * swapping one for the other changes what the user sees.
     */
    internal val `lambda$587531125`: @Composable RowScope.() -> Unit = {
        Text(
            "Collect Rewards",
            color = Color.White
        )
    }

    /**
     * Paired with noLabel in the same style, so only the text tells the two apart.
     */
    internal val yesLabel: @Composable RowScope.() -> Unit = {
        Text(
            "Yes",
            color = Color.White
        )
    }

    internal val noLabel: @Composable RowScope.() -> Unit = {
        Text(
            "No",
            color = Color.White
        )
    }

    internal val `lambda$375221522`: @Composable RowScope.() -> Unit = {
        Text(
            "Back",
            color = Color.White
        )
    }

    internal val `lambda$1363164707`: @Composable RowScope.() -> Unit = {
        Text(
            "Retry",
            color = Color.White
        )
    }

    /**
     * Same content as lambda$587531125, but a distinct instance.
     */
    internal val `lambda$-273586406`: @Composable RowScope.() -> Unit = {
        Text(
            "Collect Rewards",
            color = Color.White
        )
    }

    internal val `lambda$-748760369`: @Composable RowScope.() -> Unit = {
        Text(
            "Back",
            color = Color.White
        )
    }

    internal val `lambda$-523132000`: @Composable RowScope.() -> Unit = {
        Text(
            "Retry",
            color = Color.White
        )
    }

    internal val `lambda$-1482921257`: @Composable RowScope.() -> Unit = {
        Text(
            "Collect Rewards",
            color = Color.White
        )
    }

    internal val `lambda$-1887274117`: @Composable RowScope.() -> Unit = {
        Text(
            "Back",
            color = Color.White
        )
    }

    internal val `lambda$1377409631`: @Composable RowScope.() -> Unit = {
        Text(
            "Collect Rewards 🎁",
            color = Color.White
        )
    }

    /**
     * The ready labels that follow are all bold white text. They differ only in wording and
     * trailing emoji, and readyToRecallNoEmojiLabel is the one without an emoji.
     */
    internal val readyToRecallLabel: @Composable RowScope.() -> Unit = {
        Text(
            "Ready to Recall 🧠",
            color = Color.White,
            fontWeight = FontWeight.Bold
        )
    }

    internal val readyToRecallNoEmojiLabel: @Composable RowScope.() -> Unit = {
        Text(
            "Ready to Recall",
            color = Color.White,
            fontWeight = FontWeight.Bold
        )
    }

    internal val readyToRecallPegsLabel: @Composable RowScope.() -> Unit = {
        Text(
            "Ready to Recall Pegs 🧠",
            color = Color.White,
            fontWeight = FontWeight.Bold
        )
    }

    internal val readyToRecallFlowLabel: @Composable RowScope.() -> Unit = {
        Text(
            "Ready to Recall Flow 🧠",
            color = Color.White,
            fontWeight = FontWeight.Bold
        )
    }

    internal val readyForStoryRecallLabel: @Composable RowScope.() -> Unit = {
        Text(
            "Ready for Story Recall 📖",
            color = Color.White,
            fontWeight = FontWeight.Bold
        )
    }

    internal val readyForKeywordRecallLabel: @Composable RowScope.() -> Unit = {
        Text(
            "Ready for Keyword Recall 🔑",
            color = Color.White,
            fontWeight = FontWeight.Bold
        )
    }

    internal val readyToTestAcronymLabel: @Composable RowScope.() -> Unit = {
        Text(
            "Ready to Test Acronym 🔤",
            color = Color.White,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Named counterpart of the many numbered Back values. Its content matches theirs exactly.
     */
    internal val backLabel: @Composable RowScope.() -> Unit = {
        Text(
            "Back",
            color = Color.White
        )
    }

    internal val collectRewardsGiftLabel: @Composable RowScope.() -> Unit = {
        Text(
            "Collect Rewards 🎁",
            color = Color.White
        )
    }

    internal val `lambda$-1941228992`: @Composable RowScope.() -> Unit = {
        Text(
            "Back",
            color = Color.White
        )
    }

    /**
     * Bold like the ready labels, unlike most button labels here, which use the default weight.
     */
    internal val finishCreativeRunLabel: @Composable RowScope.() -> Unit = {
        Text(
            "Finish Creative Run",
            color = Color.White,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * The 16 sp size sets this label apart from those at the default size. It is not bold, so it
     * also differs in weight from challengeLabel and tapNowLabel.
     */
    internal val startGameLabel: @Composable RowScope.() -> Unit = {
        Text(
            "Start Game",
            color = Color.White,
            fontSize = 16.sp
        )
    }

    internal val finishLabel: @Composable RowScope.() -> Unit = {
        Text(
            "Finish",
            color = Color.White
        )
    }

    internal val `lambda$1374321874`: @Composable RowScope.() -> Unit = {
        Text(
            "Back",
            color = Color.White
        )
    }

    /**
     * Shares the plain style of finishLabel.
     */
    internal val nextLabel: @Composable RowScope.() -> Unit = {
        Text(
            "Next",
            color = Color.White
        )
    }

    internal val `lambda$-124783925`: @Composable RowScope.() -> Unit = {
        Text(
            "Back",
            color = Color.White
        )
    }

    internal val `lambda$-1995725205`: @Composable RowScope.() -> Unit = {
        Text(
            "Back",
            color = Color.White
        )
    }

    /**
     * Last of the duplicate Back labels, with the same content as backLabel.
     */
    internal val `lambda$1148335307`: @Composable RowScope.() -> Unit = {
        Text(
            "Back",
            color = Color.White
        )
    }
}
