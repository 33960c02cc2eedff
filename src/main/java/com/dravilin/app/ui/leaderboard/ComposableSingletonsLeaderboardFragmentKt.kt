/*
 * Holds fixed leaderboard composable lambdas as singleton vals, so each lambda is created once and
 * reused instead of being rebuilt on recomposition. The receiver type shows where each one fits:
 * LazyItemScope lambdas are list items, the RowScope one is button content, the ColumnScope one is
 * card content, and the plain ones fill icon slots. None of them reads state, so each renders the
 * same output every time.
 */
package com.dravilin.app.ui.leaderboard

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.Stars
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.dravilin.app.ui.common.dravilinMuted

internal object ComposableSingletonsLeaderboardFragmentKt {
    /**
     * The subtitle points users to the info icon that opens all score details.
     */
    val topPlayersTitle: @Composable LazyItemScope.() -> Unit = {
        SectionTitle("Top 50 players", "Tap the info icon to view all score details.")
    }

    val emptyLeaderboardItem: @Composable LazyItemScope.() -> Unit = {
        EmptyLeaderboardCard()
    }

    val bottomSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(92.dp))
    }

    /**
     * This icon has an explicit 21.dp size, while ownScoreInfoIcon keeps the default size and uses
     * a lighter tint.
     */
    val allScoresInfoIcon: @Composable () -> Unit = {
        Icon(
            Icons.Rounded.Info,
            "View all score details",
            Modifier.size(21.dp),
            Color(0xFF0EA5E9)
        )
    }

    val ownScoreInfoIcon: @Composable () -> Unit = {
        Icon(
            Icons.Rounded.Info,
            "View your score details",
            tint = Color(0xFF8BE9FD)
        )
    }

    val closeButtonText: @Composable RowScope.() -> Unit = {
        Text("Close")
    }

    /**
     * A null content description marks the star as decorative, so accessibility services skip it.
     */
    val starsIcon: @Composable () -> Unit = {
        Icon(
            Icons.Rounded.Stars,
            null,
            tint = Color(0xFFF59E0B)
        )
    }

    /**
     * The text fills the card width, so TextAlign.Center centres the message inside the 24.dp
     * padding.
     */
    val emptyLeaderboardCardContent: @Composable ColumnScope.() -> Unit = {
        Text(
            "No ranked players are available for this selection yet.",
            modifier = Modifier.fillMaxWidth().padding(24.dp),
            color = dravilinMuted,
            textAlign = TextAlign.Center
        )
    }
}
