/*
 * Fetches user badges; a failed or bodiless response yields an empty list.
 */
package com.dravilin.app.ui.dashboard

import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.UserBadge

internal suspend fun loadBadges(): List<UserBadge> {
    return RetrofitClient.eqApi.getUserBadges().body().orEmpty()
}
