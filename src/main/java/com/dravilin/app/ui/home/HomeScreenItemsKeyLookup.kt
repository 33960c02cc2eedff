/*
 * Maps a list index to its key by passing items[index] to key.
 */
package com.dravilin.app.ui.home

private class HomeScreenItemsKeyLookup(
    private val key: ((NotificationItem) -> Any),
    private val items: List<NotificationItem>
) : ((Int) -> Any) {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(item)
    }
}
