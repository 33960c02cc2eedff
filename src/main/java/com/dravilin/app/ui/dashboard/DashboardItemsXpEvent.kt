/*
 * Picks the XP event at the lazy-list index and shows its activity type as the title and its XP
 * amount and creation time as the body, with fallbacks passed to safeText.
 */
package com.dravilin.app.ui.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.dravilin.app.network.models.XPEvent
import com.dravilin.app.ui.common.InfoCard
import com.dravilin.app.ui.common.safeText

/**
 * Draws an XPEvent as a green InfoCard.
 */
class DashboardItemsXpEvent(
    private val items: List<XPEvent>
) {
    /**
     * The scope argument is never read; only index selects the event, and it must be within items.
     */
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        kotlin.run {
            val event = items[index]
            // With xpAmount 50 the text reads "+50 XP " followed by the creation time.
            InfoCard(
                title = safeText(
                    value = event.activityType,
                    fallback = "XP activity"
                ),
                body = "+${event.xpAmount} XP ${safeText(
                    value = event.createdAt,
                    fallback = ""
                )}",
                accent = Color(0xFF16A34A)
            )
        }
    }
}
