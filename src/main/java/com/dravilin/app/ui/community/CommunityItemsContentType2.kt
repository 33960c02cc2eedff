/*
 * Maps a list index to its item, then applies the contentType lambda.
 */
package com.dravilin.app.ui.community

class CommunityItemsContentType2(
	private val contentType: (Any?) -> Any?,
	private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(
        items[index]
    )
}
