/*
 * A shared function object that maps every item to a null key.
 */
package com.dravilin.app.ui.lessons

object DefaultItemKey : (Any?) -> Any? {
    override operator fun invoke(item: Any?): Nothing? = null
}
