/*
 * Exposes a per-item key function as a key lookup by list index.
 */
package com.dravilin.app.ui.community

import kotlin.jvm.functions.Function1

class CommunityItemKey<T>(private val key: Function1<T, Any?>, private val items: List<T>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key.invoke(items.get(index))
    }
}
