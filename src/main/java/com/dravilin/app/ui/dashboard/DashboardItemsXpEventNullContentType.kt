/*
 * Gives every XP event the same null content type.
 */
package com.dravilin.app.ui.dashboard

object DashboardItemsXpEventNullContentType : Function1<kotlin.Any?,Void?> {
    override fun invoke(it: kotlin.Any?) = null
}
