/*
 * Fetches the user's market orders from eqApi; a null body or any thrown Exception gives an empty
 * list.
 */
package com.dravilin.app.ui.community

import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.MarketPurchase

// ----- My market orders -----

suspend fun marketOrdersReq(): List<MarketPurchase> = try {
    RetrofitClient.eqApi.getMarketOrders().body() ?: emptyList()
} catch (_: Exception) { emptyList() }
