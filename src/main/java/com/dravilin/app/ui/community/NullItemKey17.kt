/*
 * Key function that returns null for any value it receives.
 */
package com.dravilin.app.ui.community

object NullItemKey17: (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}
