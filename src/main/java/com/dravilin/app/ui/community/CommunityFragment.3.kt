package com.dravilin.app.ui.community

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

// Small helpers that read and write the Compose state holders used by the fragment's screen.
class CommunityFragment : Fragment() {
    /**
     * Reading value during composition subscribes the calling composable to this state, so it
     * recomposes when the state changes; reads made outside composition do not subscribe.
     */
    private fun readString4(state: androidx.compose.runtime.MutableState<String>) = state.value

    private fun readString7(state: androidx.compose.runtime.MutableState<String>) = state.value

    private fun readNetworkEvents10(state: androidx.compose.runtime.MutableState<List<NetworkEvent>>) = state.value

    private fun readDailyQuizStatuses13(state: androidx.compose.runtime.MutableState<List<DailyQuizStatus>>) = state.value

    /**
     * Returns null when no AuthUser is held, so callers must handle the null case.
     */
    internal fun readAuthUser16(state: androidx.compose.runtime.MutableState<AuthUser?>) = state.value

    internal fun readCommunityPosts19(state: androidx.compose.runtime.MutableState<List<CommunityPost>>) = state.value

    private fun readString22(state: androidx.compose.runtime.MutableState<String>) = state.value

    internal fun readString25(state: androidx.compose.runtime.MutableState<String>) = state.value

    internal fun readString28(state: androidx.compose.runtime.MutableState<String>) = state.value

    internal fun readString31(state: androidx.compose.runtime.MutableState<String>) = state.value

    internal fun readBoolean34(state: androidx.compose.runtime.MutableState<Boolean>) = state.value

    /**
     * Assigning value notifies every snapshot reader of this state. Under a structural equality
     * policy, writing the Boolean already held triggers no recomposition.
     */
    internal fun writeBoolean35(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) {
        state.value = value
    }

    private fun readBoolean37(state: androidx.compose.runtime.MutableState<Boolean>) = state.value

    internal fun writeBoolean38(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) {
        state.value = value
    }

    private fun readMarketItems42(state: androidx.compose.runtime.MutableState<List<MarketItem>>) = state.value

    private fun readInventoryItems45(state: androidx.compose.runtime.MutableState<List<InventoryItem>>) = state.value

    private fun readMarketPurchases48(state: androidx.compose.runtime.MutableState<List<MarketPurchase>>) = state.value

    /**
     * Returns null when no UserProgress is held.
     */
    private fun readUserProgress51(state: androidx.compose.runtime.MutableState<UserProgress?>) = state.value

    private fun readBaharseProducts54(state: androidx.compose.runtime.MutableState<List<BaharseProduct>>) = state.value

    private fun readString57(state: androidx.compose.runtime.MutableState<String>) = state.value

    private fun readString60(state: androidx.compose.runtime.MutableState<String>) = state.value

    private fun readBoolean63(state: androidx.compose.runtime.MutableState<Boolean>) = state.value

    /**
     * Same write semantics as writeBoolean35, but private to this fragment.
     */
    private fun writeBoolean64(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) {
        state.value = value
    }

    /**
     * Returns null when the state holds no string, which is distinct from an empty string.
     */
    private fun readString66(state: androidx.compose.runtime.MutableState<String?>) = state.value

    private fun readString69(state: androidx.compose.runtime.MutableState<String?>) = state.value

}
