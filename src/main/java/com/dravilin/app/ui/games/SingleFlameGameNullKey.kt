/*
 * A key function that ignores its argument and always returns null.
 */
package com.dravilin.app.ui.games

private object SingleFlameGameNullKey : (Any?) -> Nothing? {
    override fun invoke(ignored: Any?): Nothing? = null
}
