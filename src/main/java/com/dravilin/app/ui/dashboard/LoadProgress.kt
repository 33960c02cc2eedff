/*
 * Fetches the user's progress; null means an unsuccessful or empty response.
 */
package com.dravilin.app.ui.dashboard

import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.UserProgress

internal suspend fun loadProgress(): UserProgress? {
    return RetrofitClient.eqApi.getMyProgress().body()
}
