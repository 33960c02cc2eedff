/*
 * Wraps an item-based content-type lambda as a lookup by index into a fixed list.
 */
package com.dravilin.app.ui.market

class ItemContentTypeFunction(private val contentType: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
