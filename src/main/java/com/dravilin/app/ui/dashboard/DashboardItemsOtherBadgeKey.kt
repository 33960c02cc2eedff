/*
 * Returns the key for an index, applying key to the item there.
 */
package com.dravilin.app.ui.dashboard

class DashboardItemsOtherBadgeKey(
    private val key: (kotlin.Any?) -> kotlin.Any?,
    private val items: List<kotlin.Any?>
) : Function1<Int,Any?> {
    override fun invoke(it: Int) = key(items[it])
}
