/*
 * Draws the badge at an index of items as an InfoCard whose accent colour follows the badge's
 * type. The caller passes the lazy item scope and the index, and the index must be within items.
 */
package com.dravilin.app.ui.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.dravilin.app.network.models.UserBadge
import com.dravilin.app.ui.common.InfoCard
import com.dravilin.app.ui.common.safeText

class DashboardItemsEarnedBadge(
    private val items: List<UserBadge>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        kotlin.run {
            val badge = items[index]
            // The match is exact, so "Gold", null or any unknown type falls back to blue.
            val accent = when (badge.badgeType) {
                "gold" -> Color(0xFFF59E0B)
                "silver" -> Color(0xFF94A3B8)
                "bronze" -> Color(0xFFB45309)
                else -> Color(0xFF3B82F6)
            }
            // For title "Star" and type "gold" the title reads "Star (Gold)"; a null type adds
            // nothing, a null description leaves the body starting with a newline, and a missing
            // date leaves "Awarded: " empty.
            InfoCard(
                title = "${(badge.title ?: "Badge")}${badge.badgeType?.let { t -> " (${t.replaceFirstChar { it.uppercase() }})" } ?: ""}",
                body = "${(badge.description ?: "")}\nAwarded: ${safeText(
                    value = badge.awardedAt,
                    fallback = ""
                )}",
                accent = accent
            )
        }
    }
}
