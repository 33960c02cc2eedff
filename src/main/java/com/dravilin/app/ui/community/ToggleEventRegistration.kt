/*
 * Flips the user's registration for one event: it cancels when isRegistered is true and registers
 * otherwise. It then reloads all community state through CommunityFragment.loadData so the event
 * list shows the new status. The feedback message is set as soon as the API call returns, before
 * the reload runs, and every holder passed in is forwarded to that reload unchanged.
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

internal suspend fun toggleEventRegistration(
    isRegistered: Boolean,
    event: NetworkEvent,
    feedbackMessage: MutableState<String?>,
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
        // isRegistered is the status the caller saw, so it picks the opposite action; true sends a
        // cancel, false sends a register.
        if (isRegistered) {
            // The call's return value is not read; only a thrown exception counts as failure, so
            // whatever it returns, the success message and reload follow.
            RetrofitClient.eqApi.cancelEventRegistration(event.id)
            CommunityFragment.setFeedbackMessage(feedbackMessage, "Cancelled registration for ${event.title}.")
        } else {
            RetrofitClient.eqApi.registerEvent(event.id)
            CommunityFragment.setFeedbackMessage(feedbackMessage, "Successfully registered for ${event.title}! Get ready to participate.")
        }
        // Runs only after the register or cancel call completed without throwing, so the refreshed
        // events carry the server's updated registration.
        CommunityFragment.loadData(loading, error, savedLatitude, savedLongitude, posts, marketItems, inventory, marketOrders, baharseProducts, wallet, me, dailyQuizzes, eventsList)
    } catch (e: Exception) {
        // Both API calls and the reload share this catch, so the message does not say which step
        // failed.
        CommunityFragment.setFeedbackMessage(feedbackMessage, "Failed to update registration.")
    }
}
