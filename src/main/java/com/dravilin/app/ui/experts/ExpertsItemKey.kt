package com.dravilin.app.ui.experts

/** Maps a lazy-list index to the caller's key for the item at that index. */
internal class ExpertsItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any by {
    /**
     * Index must lie within items, or the list lookup throws.
     */
    key(items[it])
}
