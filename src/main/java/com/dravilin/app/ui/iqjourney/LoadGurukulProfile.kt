/*
 * Fetches the profile, returning null when the request throws or the body is absent.
 */
package com.dravilin.app.ui.iqjourney

import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.GurukulProfile

internal suspend fun loadGurukulProfile(): GurukulProfile? {
    return runCatching { RetrofitClient.eqApi.getGurukulProfile().body() }.getOrNull()
}
