/*
 * Gives every monthly badge the same null content type.
 */
package com.dravilin.app.ui.dashboard

object DashboardItemsMonthlyBadgeNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
