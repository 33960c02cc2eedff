/*
 * A content-type function that returns null for every item.
 */
package com.dravilin.app.ui.community

object CommunityNullContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
