/*
 * Returns null for any input, ignoring its argument entirely.
 */
package com.dravilin.app.ui.dailyquiz

object DailyQuizItemsContentTypeDefault : Function1<Any?, Void?> {
    override operator fun invoke(it: Any?): Void? = null
}
