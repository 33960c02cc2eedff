/*
 * Builds the click handler for buying one product. Calling the returned lambda starts
 * purchaseProduct in the given scope and returns at once, so the click itself never waits for the
 * network. The product, the coordinates and all state holders are captured when the handler is
 * built. Rebuilding the handler is the only way to change which product or which coordinates it
 * uses.
 */
package com.dravilin.app.ui.community

import androidx.compose.runtime.MutableState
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
 * Each call of the returned lambda launches a separate coroutine, so two quick clicks send two
 * purchase requests.
 */
fun purchaseProductClick(
    scope: CoroutineScope,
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
): () -> Unit = {
    scope.launch {
        // savedLatitude and savedLongitude are plain values rather than states, so the reload
        // after a purchase uses the coordinates captured here.
        purchaseProduct(
            product = product,
            feedbackMessage = feedbackMessage,
            activeMarketTab = activeMarketTab,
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
    }
}
