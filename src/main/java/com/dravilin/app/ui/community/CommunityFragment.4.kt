package com.dravilin.app.ui.community

import androidx.compose.runtime.MutableState
import androidx.fragment.app.Fragment
import com.dravilin.app.network.models.AuthUser
import com.dravilin.app.network.models.BaharseProduct
import com.dravilin.app.network.models.CommunityPost
import com.dravilin.app.network.models.DailyQuizStatus
import com.dravilin.app.network.models.InventoryItem
import com.dravilin.app.network.models.MarketItem
import com.dravilin.app.network.models.MarketPurchase
import com.dravilin.app.network.models.NetworkEvent
import com.dravilin.app.network.models.UserProgress
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class CommunityFragment : Fragment() {

    // Loads every community data set in parallel and stores each result in its state,
    // falling back to empty values when the load fails.
    private suspend fun loadData(
        loadingState: MutableState<Boolean>,
        errorState: MutableState<String?>,
        latitude: Double?,
        longitude: Double?,
        postsState: MutableState<List<CommunityPost>>,
        marketState: MutableState<List<MarketItem>>,
        inventoryState: MutableState<List<InventoryItem>>,
        marketPurchasesState: MutableState<List<MarketPurchase>>,
        baharseState: MutableState<List<BaharseProduct>>,
        walletState: MutableState<UserProgress?>,
        userState: MutableState<AuthUser?>,
        dailyQuizzesState: MutableState<List<DailyQuizStatus>>,
        eventsState: MutableState<List<NetworkEvent>>
    ) {
        setLoading(loadingState, true)
        // An error from an earlier attempt is cleared before the new load starts.
        setError(errorState, null)

        try {
            // Inside coroutineScope, one failing load cancels the remaining loads and rethrows
            // here, so a single failure sends every state to the catch block.
            coroutineScope {
                val feedReq = async { loadFeed() }
                val marketReq = async { loadMarket() }
                val inventoryReq = async { loadInventory() }
                val marketOrdersReq = async { loadMarketOrders() }
                val baharseReq = async { loadBaharse(latitude, longitude) }
                val walletReq = async { loadProgress() }
                val meReq = async { loadMe() }
                val eventsReq = async { loadEvents() }
                val dailyQuizzesReq = async { loadDailyQuizzes() }

                // All nine requests are already running before the first await. Awaiting one by
                // one only orders the state writes, and a later failure leaves earlier writes in
                // place until the catch overwrites them.
                setPosts(postsState, feedReq.await())
                setMarketItems(marketState, marketReq.await())
                setInventory(inventoryState, inventoryReq.await())
                setMarketOrders(marketPurchasesState, marketOrdersReq.await())
                setBaharseProducts(baharseState, baharseReq.await())
                setWallet(walletState, walletReq.await())
                setMe(userState, meReq.await())
                setDailyQuizzes(dailyQuizzesState, dailyQuizzesReq.await())
                setEvents(eventsState, eventsReq.await())
            }
        } catch (e: Exception) {
            // Every state is reset, including those already filled above, so the screen never
            // mixes fresh data with empty fallbacks.
            setError(errorState, "Community data could not be loaded. Please check your connection and try again.")
            setPosts(postsState, emptyList())
            setMarketItems(marketState, emptyList())
            setInventory(inventoryState, emptyList())
            setMarketOrders(marketPurchasesState, emptyList())
            setBaharseProducts(baharseState, emptyList())
            setWallet(walletState, null)
            setMe(userState, null)
            setDailyQuizzes(dailyQuizzesState, emptyList())
            setEvents(eventsState, emptyList())
        } finally {
            // Runs on success, failure and cancellation, so the loading flag is cleared on every
            // exit.
            setLoading(loadingState, false)
        }
    }
}
