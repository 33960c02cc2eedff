/*
 * Gives every other badge the same null content type.
 */
package com.dravilin.app.ui.dashboard

object DashboardItemsOtherBadgeNullContentType : Function1<kotlin.Any?,Void?> {
    override fun invoke(it: kotlin.Any?) = null
}
