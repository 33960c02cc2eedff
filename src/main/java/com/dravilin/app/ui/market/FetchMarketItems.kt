/*
 * Fetches market items from the API; a missing response body becomes an empty list.
 */
package com.dravilin.app.ui.market

import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.MarketItem

internal suspend fun fetchMarketItems(): List<MarketItem> = RetrofitClient.eqApi.getMarketItems().body().orEmpty()
