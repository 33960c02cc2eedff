/*
 * Maps an index to contentType applied to that element of items; an out-of-range index throws.
 */
package com.dravilin.app.ui.dailyquiz

class DailyQuizItemsContentTypeAlt(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
