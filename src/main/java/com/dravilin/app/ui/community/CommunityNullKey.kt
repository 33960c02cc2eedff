/*
 * A key function that returns null for every item.
 */
package com.dravilin.app.ui.community

import kotlin.jvm.functions.Function1

object CommunityNullKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
