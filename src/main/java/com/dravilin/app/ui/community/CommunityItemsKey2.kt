/*
 * Turns a list index into a key by passing items[index] to key.
 */
package com.dravilin.app.ui.community

class CommunityItemsKey2(
	private val key: (Any?) -> Any,
	private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(
        items[index]
    )
}
