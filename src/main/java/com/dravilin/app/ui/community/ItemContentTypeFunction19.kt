/*
 * Adapts a per-item content-type function into a lookup by list index.
 */
package com.dravilin.app.ui.community

class ItemContentTypeFunction19(
    val contentType: (Any?) -> Any?,
    val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items.get(index))
}
