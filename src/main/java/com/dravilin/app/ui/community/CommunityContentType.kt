/*
 * Exposes a per-item content-type function as a lookup by list index.
 */
package com.dravilin.app.ui.community

class CommunityContentType<T>(private val contentType: Function1<T, Any?>, private val items: List<T>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items.get(index))
    }
}
