/*
 * Key function that ignores its argument and returns null for every item.
 */
package com.dravilin.app.ui.leaderboard

private object ItemsNullKey : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? = null
}
