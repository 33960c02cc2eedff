/*
 * Fetches the AuthUser; null when the response fails or has no body.
 */
package com.dravilin.app.ui.dashboard

import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.AuthUser

suspend fun userRequest(): AuthUser? = RetrofitClient.eqApi.getMe().body()
