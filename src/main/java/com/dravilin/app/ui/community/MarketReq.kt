/*
 * Fetches market listings from eqApi, returning an empty list on a null body or any Exception.
 */
package com.dravilin.app.ui.community

import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.MarketItem

// ----- Market -----

suspend fun marketReq(): List<MarketItem> = try {
    RetrofitClient.eqApi.getMarketItems().body() ?: emptyList()
} catch (_: Exception) { emptyList() }
