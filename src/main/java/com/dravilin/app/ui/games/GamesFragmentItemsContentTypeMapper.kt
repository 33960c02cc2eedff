/*
 * Turns a per-item content-type function into an index-based one by looking up the GameResult at
 * that position.
 */
package com.dravilin.app.ui.games

import com.dravilin.app.network.models.GameResult

class GamesFragmentItemsContentTypeMapper(
    private val contentType: (GameResult) -> Any?,
    private val items: List<GameResult>
) : Function1<Int, Any?> {
    override fun invoke(it: Int): Any? {
        return contentType.invoke(items.get(it))
    }
}
