/*
 * Looks up the item at an index and returns contentType applied to it.
 */
package com.dravilin.app.ui.dashboard

class DashboardItemsWeeklyBadgeContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
