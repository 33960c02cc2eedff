/*
 * Adapts a per-item key function to an index-based key lookup.
 */
package com.dravilin.app.ui.games

private class SingleFlameGameKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
