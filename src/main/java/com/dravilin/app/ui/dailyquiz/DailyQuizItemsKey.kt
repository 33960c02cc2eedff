/*
 * Fetches the element of items at an index and returns key applied to it.
 */
package com.dravilin.app.ui.dailyquiz

class DailyQuizItemsKey(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = key(items[index])
}
