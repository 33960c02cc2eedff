/*
 * Buys one product and then refreshes the community screen: the purchase request goes out first,
 * and only a successful response switches the market view to the Requested tab and reloads every
 * list through CommunityFragment.loadData. All screen state arrives as MutableState, so new values
 * show up in whatever composables read those holders. Failures set feedbackMessage instead of
 * propagating.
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
import com.dravilin.app.network.models.PurchaseBaharseRequest
import com.dravilin.app.network.models.UserProgress

/**
 * Must be called from a coroutine, because both the request and the reload suspend.
 */
suspend fun purchaseProduct(
    product: BaharseProduct,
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
    eventsList: MutableState<List<NetworkEvent>>
) {
    try {
        val purchaseResponse = RetrofitClient.eqApi.purchaseBaharseItem(
            PurchaseBaharseRequest(
                product.id,
                "blue"
            )
        )
        // A non-2xx response returns here, so the tab, the loaded lists and the wallet keep their
        // current values and no reload happens.
        if (!purchaseResponse.isSuccessful) {
            feedbackMessage.value = "Purchase failed. Verify your coin balance."
            return
        }

        val label = purchaseResponse.body()?.purchase?.status ?: "requested"
        // The confirmation and the tab switch are set before the reload starts, so the user sees
        // them while loadData is still running.
        feedbackMessage.value = "Order requested. Track it in Requested."
        activeMarketTab.value = "Requested"

        CommunityFragment.loadData(
            loading = loading,
            error = error,
            savedLatitude = savedLatitude,
            savedLongitude = savedLongitude,
            posts = posts,
            marketItems = marketItems,
            inventory = inventory,
            marketOrders = marketOrders,
            baharseProducts = baharseProducts,
            wallet = wallet,
            me = me,
            dailyQuizzes = dailyQuizzes,
            eventsList = eventsList
        )
    } catch (ex: Exception) {
        // This also catches anything thrown by loadData, so if the reload fails after a successful
        // purchase, this text replaces the success message.
        feedbackMessage.value = "Purchase failed. Verify network connection."
    }
}
