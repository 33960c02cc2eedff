/*
 * Gives every lesson certificate the same null content type.
 */
package com.dravilin.app.ui.dashboard

object DashboardItemsLessonCertificateNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
