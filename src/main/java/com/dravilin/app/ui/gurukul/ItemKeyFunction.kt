/*
 * Turns an item key lambda into an index lookup that returns key(items[index]) for each position.
 */
package com.dravilin.app.ui.gurukul

private class ItemKeyFunction(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {

    override fun invoke(
        index: Int
    ): Any = key(items[index])
}
