/*
 * Gives every event badge the same null content type.
 */
package com.dravilin.app.ui.dashboard

object DashboardItemsEventBadgeNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
