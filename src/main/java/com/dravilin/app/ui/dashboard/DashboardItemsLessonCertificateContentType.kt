/*
 * Returns the content type for an index by applying contentType to items at that index.
 */
package com.dravilin.app.ui.dashboard

class DashboardItemsLessonCertificateContentType(
    private val contentType: (kotlin.Any?) -> kotlin.Any?,
    private val items: List<kotlin.Any?>
) : Function1<Int,Any?> {
    override fun invoke(it: Int) = contentType(items[it])
}
