/*
 * Maps a grid index to a content type, returning null for every index.
 */
package com.dravilin.app.ui.games

class StroopColorGameContentType(
        private val items: List<*>
    ) : (Int) -> Any? {
        override fun invoke(index: Int): Any? {
            items[index]
            return null
        }
    }
