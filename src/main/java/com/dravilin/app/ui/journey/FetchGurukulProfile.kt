/*
 * Loads the gurukul profile body; any thrown exception yields null instead.
 */
package com.dravilin.app.ui.journey

import com.dravilin.app.network.RetrofitClient

internal suspend fun fetchGurukulProfile() = runCatching {
    RetrofitClient.eqApi.getGurukulProfile().body()
}.getOrNull()
