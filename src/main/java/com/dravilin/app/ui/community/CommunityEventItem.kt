/*
 * Renders one network event from a list as an info card inside a lazy list. The invoke operator
 * looks up the event by index and checks whether the signed-in user appears among its
 * registrations. It then formats the event type and location and builds a multi-line card body.
 * The trailing EventActionRow receives the event, the registration flag and every shared state
 * holder this class was built with, unchanged.
 */
package com.dravilin.app.ui.community

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.dravilin.app.network.models.AuthUser
import com.dravilin.app.network.models.BaharseProduct
import com.dravilin.app.network.models.CommunityPost
import com.dravilin.app.network.models.DailyQuizStatus
import com.dravilin.app.network.models.InventoryItem
import com.dravilin.app.network.models.MarketItem
import com.dravilin.app.network.models.MarketPurchase
import com.dravilin.app.network.models.NetworkEvent
import com.dravilin.app.network.models.UserProgress
import com.dravilin.app.ui.common.InfoCard
import kotlinx.coroutines.CoroutineScope
import java.util.Locale

class CommunityEventItem(
    private val items: List<NetworkEvent>,
    private val me: MutableState<AuthUser?>,
    private val fragment: CommunityFragment,
    private val scope: CoroutineScope,
    private val savedLatitude: Double?,
    private val savedLongitude: Double?,
    private val feedbackMessage: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val posts: MutableState<List<CommunityPost>>,
    private val marketItems: MutableState<List<MarketItem>>,
    private val inventory: MutableState<List<InventoryItem>>,
    private val marketOrders: MutableState<List<MarketPurchase>>,
    private val baharseProducts: MutableState<List<BaharseProduct>>,
    private val wallet: MutableState<UserProgress?>,
    private val dailyQuizzes: MutableState<List<DailyQuizStatus>>,
    private val eventsList: MutableState<List<NetworkEvent>>,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
            // The index must lie within items or get throws, so the lazy list's item count has to
            // match this list.
            val event = items.get(index)
            // Null registrations count as not registered. Otherwise the user is registered when
            // any registration's userId equals the current user's id, and with no user loaded the
            // comparison is against null.
            val isRegistered =
                event.registrations?.any { registrationItem ->
                    val uId = registrationItem.userId
                    val loginUserId = me.value?.id
                    uId == loginUserId
                } ?: false
            // Only the first character is uppercased, using the root locale, so "workshop" becomes
            // "Workshop" on any device language and an empty type stays empty.
            val capitalizedType =
                event.eventType.replaceFirstChar {
                    it.uppercase(Locale.ROOT)
                }
            // Events without a location show a fixed default place name instead of nothing.
            val location = event.location ?: "Gurukul Arena"
            // The body is the type line, the location line, a blank line, the description, a blank
            // line and then the reward coins. A null description becomes empty text, so both blank
            // lines still appear.
            InfoCard(
                title = event.title,
                body =
                    "📅 Type: $capitalizedType\n" +
                        "📍 Location: $location\n\n" +
                        "${event.description ?: ""}\n\n" +
                        "🎁 Win Rewards: ${event.rewardCoins} Yellow Coins",
                accent = Color(0xFF7C3AED),
                trailing = {
                        EventActionRow(
                            event,
                            isRegistered,
                            fragment,
                            scope,
                            savedLatitude,
                            savedLongitude,
                            feedbackMessage,
                            loading,
                            error,
                            posts,
                            marketItems,
                            inventory,
                            marketOrders,
                            baharseProducts,
                            wallet,
                            me,
                            dailyQuizzes,
                            eventsList,
                        )
                },
            )
    }
}
