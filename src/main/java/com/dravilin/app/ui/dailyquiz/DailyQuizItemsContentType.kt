/*
 * Adapts a per-item contentType function into a lookup by list index.
 */
package com.dravilin.app.ui.dailyquiz

class DailyQuizItemsContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
