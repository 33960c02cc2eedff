/*
 * Gives every skill certificate the same null content type.
 */
package com.dravilin.app.ui.dashboard

object DashboardItemsSkillCertificateNullContentType : Function1<kotlin.Any?,Void?> {
    override fun invoke(it: kotlin.Any?) = null
}
