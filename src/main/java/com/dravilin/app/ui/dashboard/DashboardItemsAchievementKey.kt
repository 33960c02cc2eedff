package com.dravilin.app.ui.dashboard

/**
 * Gives the key of the item at an index, through key(items[index]).
 */
class DashboardItemsAchievementKey<T>(
    private val key: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
