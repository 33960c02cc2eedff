/*
 * Fetches market orders, and turns a missing response body, as on an unsuccessful response, into
 * an empty list.
 */
package com.dravilin.app.ui.market

import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.MarketPurchase

internal suspend fun loadOrders(): List<MarketPurchase> {
    val response = RetrofitClient.eqApi.getMarketOrders()
    return response.body() ?: emptyList()
}
