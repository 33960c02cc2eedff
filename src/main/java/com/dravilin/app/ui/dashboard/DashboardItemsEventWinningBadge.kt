/*
 * Renders the item at an index as one of the DashboardFragment's WinningBadgeCard views. Each item
 * is taken apart into a lesson key and title, which come from the entry's key pair, and a list of
 * badges, which gives the count.
 */
package com.dravilin.app.ui.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer

class DashboardItemsEventWinningBadge(
    private val items: List<kotlin.Any?>,
    private val fragment: com.dravilin.app.ui.dashboard.DashboardFragment
) : Function4<LazyItemScope,Int,Composer,Int,Unit> {
    override fun invoke(
        items: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        kotlin.run {
            // Each item is a ((lessonKey, lessonTitle) -> badges) map entry
            val entry = this.items[index] as Map.Entry<Pair<String, String>, List<kotlin.Any?>>
            val (lessonKey, lessonTitle) = entry.key
            val badges = entry.value
            // count is always the size of the entry's badge list, and range is always the fixed
            // "E".
            fragment.WinningBadgeCard(
                lessonTitle = lessonTitle,
                lessonKey = lessonKey,
                count = badges.size,
                range = "E",
                badges = badges
            )
        }
    }
}
