/*
 * Fetches the current user from eqApi; returns null on a null body or any Exception.
 */
package com.dravilin.app.ui.community

import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.AuthUser

// ----- Me -----

suspend fun meReq(): AuthUser? = try {
    RetrofitClient.eqApi.getMe().body()
} catch (_: Exception) { null }
