/*
 * Turns one index of an untyped list into a product card. The element is cast to BaharseProduct
 * and shown inside a bordered, rounded Card whose body is ProductCardContent. The constructor's
 * location values and shared MutableState holders go to ProductCardContent unchanged, so any
 * writes made there land in the caller's state. Unlike the market card, no currency symbol is
 * derived and no explicit elevation is set; vertical padding spaces the cards instead.
 */
package com.dravilin.app.ui.community

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dravilin.app.network.models.AuthUser
import com.dravilin.app.network.models.BaharseProduct
import com.dravilin.app.network.models.CommunityPost
import com.dravilin.app.network.models.DailyQuizStatus
import com.dravilin.app.network.models.InventoryItem
import com.dravilin.app.network.models.MarketItem
import com.dravilin.app.network.models.MarketPurchase
import com.dravilin.app.network.models.NetworkEvent
import com.dravilin.app.network.models.UserProgress
import com.dravilin.app.ui.common.dravilinBorder
import com.dravilin.app.ui.common.dravilinCardBg
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the list and shared state needed to render products by index. One instance can serve every
 * index of the list.
 */
class ProductItemContent(
    private val items: List<*>,
    private val scope: CoroutineScope,
    private val savedLatitude: Double?,
    private val savedLongitude: Double?,
    private val feedbackMessage: MutableState<String?>,
    private val activeMarketTab: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val posts: MutableState<List<CommunityPost>>,
    private val marketItems: MutableState<List<MarketItem>>,
    private val inventory: MutableState<List<InventoryItem>>,
    private val marketOrders: MutableState<List<MarketPurchase>>,
    private val baharseProducts: MutableState<List<BaharseProduct>>,
    private val wallet: MutableState<UserProgress?>,
    private val me: MutableState<AuthUser?>,
    private val dailyQuizzes: MutableState<List<DailyQuizStatus>>,
    private val eventsList: MutableState<List<NetworkEvent>>,
) {
    /**
     * The index must be within items, or List.get throws IndexOutOfBoundsException.
     */
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // Throws ClassCastException when the element at index is not a BaharseProduct.
        val item = items.get(index) as BaharseProduct
        // Each card has 8dp of padding above and below, which adds 16dp between the borders of
        // neighbouring cards. ProductCardContent is called directly, with no receiver object,
        // unlike the market card.
        Card(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 0.dp, vertical = 8.dp),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = dravilinCardBg),
            border = BorderStroke(1.dp, dravilinBorder),
            content = {
                ProductCardContent(
                    product = item,
                    scope = scope,
                    savedLatitude = savedLatitude,
                    savedLongitude = savedLongitude,
                    feedbackMessage = feedbackMessage,
                    activeMarketTab = activeMarketTab,
                    loading = loading,
                    error = error,
                    posts = posts,
                    marketItems = marketItems,
                    inventory = inventory,
                    marketOrders = marketOrders,
                    baharseProducts = baharseProducts,
                    wallet = wallet,
                    me = me,
                    dailyQuizzes = dailyQuizzes,
                    eventsList = eventsList,
                )
            },
        )
    }
}
