/*
 * Wraps an item-based key lambda as a lookup by index into a fixed list.
 */
package com.dravilin.app.ui.market

class ItemKeyFunction(private val key: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
