/*
 * Turns an item content-type lambda into an index lookup: index 2 yields contentType(items[2]),
 * and an out-of-range index throws.
 */
package com.dravilin.app.ui.gurukul

private class ItemContentTypeFunction(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {

    override fun invoke(
        index: Int
    ): Any? = contentType(
        items[index]
    )
}
