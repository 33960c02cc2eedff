/*
 * Fetches user achievements; a failed or bodiless response yields an empty list.
 */
package com.dravilin.app.ui.dashboard

import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.UserAchievement

internal suspend fun loadAchievements(): List<UserAchievement> {
    return RetrofitClient.eqApi.getUserAchievements().body().orEmpty()
}
