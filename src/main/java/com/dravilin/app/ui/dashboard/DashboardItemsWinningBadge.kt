/*
 * Renders one winning-badge card per grouped entry through the fragment's WinningBadgeCard. Unlike
 * the monthly card, the badge label comes from the constructor.
 */
package com.dravilin.app.ui.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class DashboardItemsWinningBadge(
    private val items: List<Map.Entry<Pair<String, String>, List<*>>>,
    private val fragment: DashboardFragment,
    private val badgeLabel: String
) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        val entry = items[index]
        // The group key holds the date first and the title second
        val (dateText, title) = entry.key
        // For example, an entry holding three trades gives tradeCount 3.
        fragment.WinningBadgeCard(
            title = title,
            dateText = dateText,
            tradeCount = entry.value.size,
            badgeLabel = badgeLabel,
            trades = entry.value
        )
    }
}
