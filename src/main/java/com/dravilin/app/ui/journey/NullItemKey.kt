/*
 * A key function that ignores its item and always returns null.
 */
package com.dravilin.app.ui.journey

object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
