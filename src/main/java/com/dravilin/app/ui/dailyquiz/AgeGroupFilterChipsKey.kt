package com.dravilin.app.ui.dailyquiz

/** Maps an index to the key of the item at that index. */
internal class AgeGroupFilterChipsKey<T>(
    private val key: ((T) -> Any),
    private val items: List<T>
) : (Int) -> Any {
    /**
     * The index must lie within items, and the keys must be unique for the lazy list.
     */
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
