/*
 * Gives every earned badge the same null content type.
 */
package com.dravilin.app.ui.dashboard

object DashboardItemsEarnedBadgeNullContentType : Function1<kotlin.Any?,Void?> {
    override fun invoke(it: kotlin.Any?) = null
}
