/*
 * Turns an index into key of items[index]; out-of-range indexes throw.
 */
package com.dravilin.app.ui.journey

class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
