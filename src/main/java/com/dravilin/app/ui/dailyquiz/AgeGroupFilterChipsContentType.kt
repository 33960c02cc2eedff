package com.dravilin.app.ui.dailyquiz

/** Maps an index to the content type of the item at that index. */
internal class AgeGroupFilterChipsContentType<T>(
    private val contentType: ((T) -> Any?),
    private val items: List<T>
) : (Int) -> Any? {
    /**
     * The item at the index, not the index itself, decides the content type.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
