/*
 * Maps a list index to the content type that a per-item function gives for that post.
 */
package com.dravilin.app.ui.community

import kotlin.jvm.functions.Function1

class CommunityPostContentType<T>(private val contentType: Function1<T, Any?>, private val items: List<T>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items.get(index))
    }
}
