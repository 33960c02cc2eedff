/*
 * Fetches the XPSummary; null when the response fails or has no body.
 */
package com.dravilin.app.ui.dashboard

import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.XPSummary

suspend fun xpRequest(): XPSummary? = RetrofitClient.eqApi.getXPSummary().body()
