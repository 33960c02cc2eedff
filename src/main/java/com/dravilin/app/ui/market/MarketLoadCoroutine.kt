/*
 * Thin suspend entry point for reloading the market screen: it hands the caller's loading, item,
 * inventory, order, wallet and error state holders to the fragment's loadMarketData unchanged.
 */
package com.dravilin.app.ui.market

import androidx.compose.runtime.MutableState
import com.dravilin.app.network.models.InventoryItem
import com.dravilin.app.network.models.MarketItem
import com.dravilin.app.network.models.MarketPurchase
import com.dravilin.app.network.models.UserProgress

internal suspend fun loadMarketCoroutine(
    fragment: MarketFragment,
    loading: MutableState<Boolean>,
    marketItems: MutableState<List<MarketItem>>,
    inventory: MutableState<List<InventoryItem>>,
    orders: MutableState<List<MarketPurchase>>,
    wallet: MutableState<UserProgress?>,
    error: MutableState<String?>
) {
    // The fragment fills the state holders in place, so callers read the results from them rather
    // than from a return value.
    fragment.loadMarketData(loading, marketItems, inventory, orders, wallet, error)
}
