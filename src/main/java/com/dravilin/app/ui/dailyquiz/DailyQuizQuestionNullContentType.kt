package com.dravilin.app.ui.dailyquiz

// Default content type: every item gets null.
object DailyQuizQuestionNullContentType : Function1<Any?, Nothing?> {
    /**
     * Ignores its argument, so every item, null included, maps to null.
     */
    override fun invoke(item: Any?): Nothing? = null
}
