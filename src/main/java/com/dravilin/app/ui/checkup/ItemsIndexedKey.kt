/*
 * Maps a list index to a key by passing the index and its item to the key function.
 */
package com.dravilin.app.ui.checkup

private class ItemsIndexedKey(
    private val key: (Int, String) -> Any,
    private val items: List<String>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
