/*
 * Ignores the item it is given and always returns null as its result.
 */
package com.dravilin.app.ui.gurukul

private object NullItemKey : (Any?) -> Nothing? {

    override fun invoke(
        item: Any?
    ): Nothing? = null
}
