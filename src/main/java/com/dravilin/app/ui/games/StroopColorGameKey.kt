/*
 * Adapts a key function taking an index and item into an index-only key lambda.
 */
package com.dravilin.app.ui.games

class StroopColorGameKey(
        private val key: (Int, Any?) -> Any,
        private val items: List<*>
    ) : (Int) -> Any {
        override fun invoke(index: Int): Any = key(index, items[index])
    }
