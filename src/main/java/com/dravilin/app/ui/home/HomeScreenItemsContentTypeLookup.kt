/*
 * Maps a list index to its content type by passing items[index] to contentType.
 */
package com.dravilin.app.ui.home

private class HomeScreenItemsContentTypeLookup(
    private val contentType: ((NotificationItem) -> Any?),
    private val items: List<NotificationItem>
) : ((Int) -> Any?) {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType(item)
    }
}
