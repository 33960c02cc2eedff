/*
 * Function object that ignores its argument and returns null for every item.
 */
package com.dravilin.app.ui.community

object CommunityItemsNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
