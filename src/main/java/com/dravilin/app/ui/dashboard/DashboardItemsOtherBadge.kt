/*
 * Draws the badge at an index of items as a purple InfoCard. Its colour does not depend on
 * badgeType, unlike the earned-badge card.
 */
package com.dravilin.app.ui.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.dravilin.app.network.models.UserBadge
import com.dravilin.app.ui.common.InfoCard
import com.dravilin.app.ui.common.safeText

class DashboardItemsOtherBadge(
    private val items: List<UserBadge>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        kotlin.run {
            val badge = items[index]
            // Every part falls back through safeText, so a badge with no fields reads "Earned
            // badge" over "Achievement badge" and "Awarded recently".
            InfoCard(
                title = safeText(value = badge.title, fallback = "Earned badge"),
                body = safeText(
                    value = badge.description,
                    fallback = "Achievement badge"
                ) + "\nAwarded " + safeText(value = badge.awardedAt, fallback = "recently"),
                accent = Color(0xFF7C3AED)
            )
        }
    }
}
