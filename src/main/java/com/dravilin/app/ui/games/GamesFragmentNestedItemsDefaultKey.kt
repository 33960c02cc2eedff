/*
 * Key function that returns null for every argument.
 */
package com.dravilin.app.ui.games

object GamesFragmentNestedItemsDefaultKey : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
