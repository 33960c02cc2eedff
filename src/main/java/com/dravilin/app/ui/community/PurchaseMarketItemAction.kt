/*
 * Turns a tap on a market item into a coin redeem. The callback class checks that the item has an
 * id and launches the suspend redeem in the given scope. The redeem calls the API, posts a
 * feedback message and, on success, switches the market tab and reloads every community list
 * through CommunityFragment.loadData. All screen state is shared MutableState passed through
 * unchanged, so the reload writes into the same holders the UI reads.
 */
package com.dravilin.app.ui.community

import androidx.compose.runtime.MutableState
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.AuthUser
import com.dravilin.app.network.models.BaharseProduct
import com.dravilin.app.network.models.CommunityPost
import com.dravilin.app.network.models.DailyQuizStatus
import com.dravilin.app.network.models.InventoryItem
import com.dravilin.app.network.models.MarketItem
import com.dravilin.app.network.models.MarketPurchase
import com.dravilin.app.network.models.NetworkEvent
import com.dravilin.app.network.models.UserProgress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds everything purchaseMarketItem needs so the call can wait until the user acts; the state
 * holders are only forwarded here, never read.
 */
internal class PurchaseMarketItemAction(
    private val item: MarketItem,
    private val scope: CoroutineScope,
    private val feedbackMessage: MutableState<String?>,
    private val activeMarketTab: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val savedLatitude: Double?,
    private val savedLongitude: Double?,
    private val posts: MutableState<List<CommunityPost>>,
    private val marketItems: MutableState<List<MarketItem>>,
    private val inventory: MutableState<List<InventoryItem>>,
    private val marketOrders: MutableState<List<MarketPurchase>>,
    private val baharseProducts: MutableState<List<BaharseProduct>>,
    private val wallet: MutableState<UserProgress?>,
    private val me: MutableState<AuthUser?>,
    private val dailyQuizzes: MutableState<List<DailyQuizStatus>>,
    private val eventsList: MutableState<List<NetworkEvent>>,
) : () -> Unit {
    override fun invoke() {
        // Copied to a local so the null check below smart-casts it to a non-null String for the
        // launched call.
        val marketItemId = item.id
        if (marketItemId != null) {
            // The redeem runs inside scope, so cancelling that scope also cancels the pending
            // request and reload.
            scope.launch {
                purchaseMarketItem(marketItemId, feedbackMessage, activeMarketTab, loading, error, savedLatitude, savedLongitude, posts, marketItems, inventory, marketOrders, baharseProducts, wallet, me, dailyQuizzes, eventsList)
            }
        } else {
            // Without an id there is nothing to send, so the user only gets a message and no
            // request is made.
            CommunityFragment.setFeedbackMessage(feedbackMessage, "This market item is not available for purchase.")
        }
    }
}

/**
 * Redeems one admin market item for coins; the server prices it by its id and answers with an
 * error when the wallet is short. Like purchaseProduct, a refused redeem keeps the lists as they
 * are, and a redeem that goes through shows its order under Requested after a full reload.
 */
internal suspend fun purchaseMarketItem(
    itemId: String,
    feedbackMessage: MutableState<String?>,
    activeMarketTab: MutableState<String>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    savedLatitude: Double?,
    savedLongitude: Double?,
    posts: MutableState<List<CommunityPost>>,
    marketItems: MutableState<List<MarketItem>>,
    inventory: MutableState<List<InventoryItem>>,
    marketOrders: MutableState<List<MarketPurchase>>,
    baharseProducts: MutableState<List<BaharseProduct>>,
    wallet: MutableState<UserProgress?>,
    me: MutableState<AuthUser?>,
    dailyQuizzes: MutableState<List<DailyQuizStatus>>,
    eventsList: MutableState<List<NetworkEvent>>,
) {
    try {
        val response = RetrofitClient.eqApi.purchaseItem(itemId)
        // Returns before the tab switch and reload, so the screen keeps showing its current lists
        // and tab.
        if (!response.isSuccessful) {
            CommunityFragment.setFeedbackMessage(feedbackMessage, "Redeem failed. Verify your coin balance.")
            return
        }
        CommunityFragment.setFeedbackMessage(feedbackMessage, "Reward redeemed. Track it in Requested.")
        // Set before the reload starts so the Requested tab is already selected when the refreshed
        // orders arrive.
        activeMarketTab.value = "Requested"
        // Reloads every list, the wallet included, so the lower coin balance and the new order
        // both come from the server.
        CommunityFragment.loadData(loading, error, savedLatitude, savedLongitude, posts, marketItems, inventory, marketOrders, baharseProducts, wallet, me, dailyQuizzes, eventsList)
    } catch (e: Exception) {
        // Exceptions from the request or the reload are caught here and turned into a message, so
        // the coroutine ends without rethrowing.
        CommunityFragment.setFeedbackMessage(feedbackMessage, "Redeem failed. Verify network connection.")
    }
}
