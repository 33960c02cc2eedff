/*
 * Adapts a per-item key function into a key lookup by list index.
 */
package com.dravilin.app.ui.community

class ItemKeyFunction22(
    val key: (Any?) -> Any?,
    val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items.get(index))
}
