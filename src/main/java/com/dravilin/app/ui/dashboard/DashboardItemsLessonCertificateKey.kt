/*
 * Returns the key for an index, applying key to the item there.
 */
package com.dravilin.app.ui.dashboard

class DashboardItemsLessonCertificateKey<T>(
    private val key: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
