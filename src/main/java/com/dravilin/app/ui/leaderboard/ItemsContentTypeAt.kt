/*
 * Adapts a per-item content-type function into one looked up by list index.
 */
package com.dravilin.app.ui.leaderboard

private class ItemsContentTypeAt(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
