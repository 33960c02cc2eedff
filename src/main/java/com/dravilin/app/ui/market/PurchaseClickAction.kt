/*
 * Click handler for one market item that checks the item has an id and then launches the purchase
 * coroutine. It keeps the screen's state holders so that coroutine can report a message and reload
 * the market afterward.
 */
package com.dravilin.app.ui.market

import androidx.compose.runtime.MutableState
import com.dravilin.app.network.models.InventoryItem
import com.dravilin.app.network.models.MarketItem
import com.dravilin.app.network.models.MarketPurchase
import com.dravilin.app.network.models.UserProgress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implements () -> Unit so an instance can be passed directly wherever a no-argument click lambda
 * is expected.
 */
internal class PurchaseClickAction(
    private val item: MarketItem,
    private val scope: CoroutineScope,
    private val message: MutableState<String?>,
    private val fragment: MarketFragment,
    private val loading: MutableState<Boolean>,
    private val marketItems: MutableState<List<MarketItem>>,
    private val inventory: MutableState<List<InventoryItem>>,
    private val orders: MutableState<List<MarketPurchase>>,
    private val wallet: MutableState<UserProgress?>,
    private val error: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // A null id stops here: the user sees a message, and no coroutine or network call is
        // started.
        val id = item.id ?: run {
            message.value = "This market item is not available for purchase."
            return
        }
        // The purchase runs in the given scope, so cancelling that scope also cancels an
        // unfinished purchase.
        scope.launch {
            com.dravilin.app.ui.market.purchaseItemCoroutine(id, message, fragment, loading, marketItems, inventory, orders, wallet, error)
        }
    }
}
