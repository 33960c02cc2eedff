/*
 * Adapts a per-item content-type function to a grid's index-based lookup.
 */
package com.dravilin.app.ui.games

private class SingleFlameGameContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
