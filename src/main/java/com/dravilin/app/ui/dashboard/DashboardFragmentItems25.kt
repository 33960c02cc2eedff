package com.dravilin.app.ui.dashboard

/**
 * Ignores its argument and returns null for every item.
 */
object DashboardFragmentItems25 : Function1<kotlin.Any?,Void?> {
    override fun invoke(it: kotlin.Any?) = null
}
