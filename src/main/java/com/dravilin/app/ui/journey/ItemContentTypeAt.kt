/*
 * Turns an index into contentType of items[index]; an out-of-range index throws.
 */
package com.dravilin.app.ui.journey

class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
