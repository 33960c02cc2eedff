/*
 * Gives null as the content type for every index; items[index] still throws when the index is out
 * of range.
 */
package com.dravilin.app.ui.checkup

private class ItemsIndexedContentType(
    private val items: List<String>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
