/*
 * Gives every weekly badge the same null content type.
 */
package com.dravilin.app.ui.dashboard

object DashboardItemsWeeklyBadgeNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
