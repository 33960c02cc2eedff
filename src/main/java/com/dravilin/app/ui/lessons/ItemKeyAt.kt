/*
 * Adapts a per-item key function into a lookup by list position in the items.
 */
package com.dravilin.app.ui.lessons

class ItemKeyAt<T>(
    private val key: ((T) -> Any),
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
