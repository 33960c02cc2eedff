/*
 * Turns a per-item key function into one that takes a list index.
 */
package com.dravilin.app.ui.leaderboard

private class ItemsKeyAt(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
