/*
 * Turns a per-item key function into an index-based one by reading the GameResult at that
 * position.
 */
package com.dravilin.app.ui.games

import com.dravilin.app.network.models.GameResult

class GamesFragmentItemsKeyMapper(
    private val key: (GameResult) -> Any?,
    private val items: List<GameResult>
) : Function1<Int, Any?> {
    override fun invoke(it: Int): Any? {
        return key.invoke(items.get(it))
    }
}
