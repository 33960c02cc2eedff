package com.dravilin.app.ui.dashboard

/**
 * Returns null for every input.
 */
object DashboardFragmentItems33 : Function1<kotlin.Any?,Void?> {
    override fun invoke(it: kotlin.Any?) = null
}
