/*
 * A single shared function that returns null as the key for every item.
 */
package com.dravilin.app.ui.market

object NullKeyFunction : (Any?) -> Void? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
