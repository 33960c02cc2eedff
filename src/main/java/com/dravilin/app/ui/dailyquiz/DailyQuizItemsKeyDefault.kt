/*
 * Ignores its argument and always yields null as a Void? result.
 */
package com.dravilin.app.ui.dailyquiz

object DailyQuizItemsKeyDefault : Function1<Any?, Void?> {
    override operator fun invoke(it: Any?): Void? = null
}
