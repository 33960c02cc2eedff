/*
 * Sends a purchase request for one item id, shows a status message, then reloads the market state
 * so balances, inventory and orders reflect the purchase.
 */
package com.dravilin.app.ui.market

import androidx.compose.runtime.MutableState
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.InventoryItem
import com.dravilin.app.network.models.MarketItem
import com.dravilin.app.network.models.MarketPurchase
import com.dravilin.app.network.models.UserProgress

internal suspend fun purchaseItemCoroutine(
    id: String,
    message: MutableState<String?>,
    fragment: MarketFragment,
    loading: MutableState<Boolean>,
    marketItems: MutableState<List<MarketItem>>,
    inventory: MutableState<List<InventoryItem>>,
    orders: MutableState<List<MarketPurchase>>,
    wallet: MutableState<UserProgress?>,
    error: MutableState<String?>
) {
    try {
        val response = RetrofitClient.eqApi.purchaseItem(id)
        // Falls back to the generic text when the body, its purchase or its status is null.
        message.value = response.body()?.purchase?.status ?: "Purchase requested."
        // This reload is inside the try, so an exception here also shows the failure message.
        fragment.loadMarketData(loading, marketItems, inventory, orders, wallet, error)
    } catch (exception: Exception) {
        message.value = "Purchase failed. Check balance or item availability."
    }
}
