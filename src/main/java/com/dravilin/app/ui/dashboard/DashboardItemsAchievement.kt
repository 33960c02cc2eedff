/*
 * Renders one achievement from a list held at construction as an amber InfoCard. The caller's
 * lazy-list item slot passes the index to Item.
 */
package com.dravilin.app.ui.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.dravilin.app.network.models.UserAchievement
import com.dravilin.app.ui.common.InfoCard
import com.dravilin.app.ui.common.safeText

class DashboardItemsAchievement(
    private val items: List<UserAchievement>
) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        // Index must be within items or this lookup throws before anything is drawn.
        val achievement = items[index]
        // The body always starts with "Unlocked ", followed by the unlock time or the fallback
        // "recently" from safeText.
        InfoCard(
            title = safeText(achievement.achievementSlug, "Achievement"),
            body = "Unlocked ${safeText(achievement.unlockedAt, "recently")}",
            accent = Color(0xFFF59E0B)
        )
    }
}
