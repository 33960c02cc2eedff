/*
 * Wraps toggleEventRegistration as a zero-argument callback. Construction captures the event, the
 * registration flag and the shared screen state. Invoking it launches the suspend call in the
 * supplied coroutine scope. Nothing reaches the network until invoke, and each invoke starts a new
 * coroutine.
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

internal class ToggleEventRegistrationAction(
    private val scope: CoroutineScope,
    private val isRegistered: Boolean,
    private val event: NetworkEvent,
    private val feedbackMessage: MutableState<String?>,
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
        // Launching in the scope lets invoke return at once, as a click handler must, while the
        // request and the reload run asynchronously.
        scope.launch {
            toggleEventRegistration(isRegistered, event, feedbackMessage, loading, error, savedLatitude, savedLongitude, posts, marketItems, inventory, marketOrders, baharseProducts, wallet, me, dailyQuizzes, eventsList)
        }
    }
}
