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

/**
 * Effect block that loads all community data once when the screen is composed.
 */
fun loadCommunityDataEffect(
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
): suspend CoroutineScope.() -> Unit = {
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
}
