/*
 * Fetches the Gurukul profile; null means an unsuccessful or empty response.
 */
package com.dravilin.app.ui.dashboard

import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.GurukulProfile

internal suspend fun loadGurukul(): GurukulProfile? {
    return RetrofitClient.eqApi.getGurukulProfile().body()
}
