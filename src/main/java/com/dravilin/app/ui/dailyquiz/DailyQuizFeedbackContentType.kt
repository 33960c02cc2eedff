/*
 * Maps a list index to the content type of that item.
 */
package com.dravilin.app.ui.dailyquiz

class DailyQuizFeedbackContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
