/*
 * Fetches the user's progress from eqApi; returns null on a null body or any Exception.
 */
package com.dravilin.app.ui.community

import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.UserProgress

suspend fun progressReq(): UserProgress? = try {
    RetrofitClient.eqApi.getMyProgress().body()
} catch (_: Exception) { null }
