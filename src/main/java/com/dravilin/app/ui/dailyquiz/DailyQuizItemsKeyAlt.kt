/*
 * Maps an index to key of the matching element in items; the index must be within range.
 */
package com.dravilin.app.ui.dailyquiz

class DailyQuizItemsKeyAlt(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = key(items[index])
}
