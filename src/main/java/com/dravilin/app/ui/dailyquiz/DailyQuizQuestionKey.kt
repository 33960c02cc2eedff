package com.dravilin.app.ui.dailyquiz

// Maps a list index to the key of the item at that index.
class DailyQuizQuestionKey(
    private val key: (Any) -> Any?,
    private val items: List<Any>
) : Function1<Int, Any?> {
    /**
     * Throws when index is outside items; key decides each item's key.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
