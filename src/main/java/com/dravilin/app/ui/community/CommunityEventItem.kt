package com.dravilin.app.ui.community

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.graphics.Color
import com.dravilin.app.network.models.AuthUser
import com.dravilin.app.network.models.BaharseProduct
import com.dravilin.app.network.models.CommunityPost
import com.dravilin.app.network.models.DailyQuiz
import com.dravilin.app.network.models.MarketInventoryItem
import com.dravilin.app.network.models.MarketItem
import com.dravilin.app.network.models.MarketPurchase
import com.dravilin.app.network.models.NetworkEvent
import com.dravilin.app.network.models.RewardWallet
import com.dravilin.app.ui.common.InfoCard
import kotlinx.coroutines.CoroutineScope
import java.util.Locale
import kotlin.jvm.functions.Function4

/**
 * Draws one event row of a lazy list. It holds every piece of screen state the card's actions may
 * update, because the card content needs all of them.
 */
class CommunityEventItem(
    private val items: List<NetworkEvent>,
    private val meDelegate: MutableState<AuthUser?>,
    private val fragment: CommunityFragment,
    private val scope: CoroutineScope,
    private val savedLatitude: Double?,
    private val savedLongitude: Double?,
    private val feedbackMessageDelegate: MutableState<String?>,
    private val loadingDelegate: MutableState<Boolean>,
    private val errorDelegate: MutableState<String?>,
    private val postsDelegate: MutableState<List<CommunityPost>>,
    private val marketItemsDelegate: MutableState<List<MarketItem>>,
    private val inventoryDelegate: MutableState<List<MarketInventoryItem>>,
    private val marketOrdersDelegate: MutableState<List<MarketPurchase>>,
    private val baharseProductsDelegate: MutableState<List<BaharseProduct>>,
    private val walletDelegate: MutableState<RewardWallet?>,
    private val dailyQuizzesDelegate: MutableState<List<DailyQuiz>>,
    private val eventsListDelegate: MutableState<List<NetworkEvent>>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        // Skips the item when neither the item scope nor the index changed
        var dirty = changed
        // Bits 0x6 of changed tell whether itemScope's state is already known. When neither bit is
        // set, the composer is asked, and 4 (changed) or 2 (unchanged) is recorded.
        if ((changed and 6) == 0) {
            dirty = changed or (if (composer.changed(itemScope)) 4 else 2)
        }
        // This does the same for index in bits 0x30: 32 means changed, 16 means unchanged.
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // The body is skipped only when the masked flags equal 0x92 (both inputs unchanged). Bit 0
        // is passed through so the composer can still force the body to run.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            val event = items.get(index)
            composer.startReplaceGroup(1278236265)
            // The event counts as registered only if a registration's userId equals the loaded
            // user's id. A null registrations list gives false.
            val isRegistered =
                event.registrations?.any { registrationItem ->
                    val uId = registrationItem.userId
                    val loginUserId = meDelegate.value?.id
                    uId == loginUserId
                } ?: false
            val capitalizedTypeItem =
                event.eventType.replaceFirstChar {
                    it.uppercase(Locale.ROOT)
                }
            // A missing location shows this fixed place name instead of an empty line.
            val communityPlacesNearYouItem = event.location ?: "Gurukul Arena"
            InfoCard(
                title = event.title,
                body =
                    "📅 Type: $capitalizedTypeItem\n" +
                        "📍 Location: $communityPlacesNearYouItem\n\n" +
                        "${event.description ?: ""}\n\n" +
                        "🎁 Win Rewards: ${event.rewardCoins} Yellow Coins",
                iconTint = Color(0xFF7C3AED),
                content =
                    rememberComposableLambda(
                        1295288787,
                        true,
                        CommunityEventCardContent(
                            event,
                            isRegistered,
                            fragment,
                            scope,
                            savedLatitude,
                            savedLongitude,
                            feedbackMessageDelegate,
                            loadingDelegate,
                            errorDelegate,
                            postsDelegate,
                            marketItemsDelegate,
                            inventoryDelegate,
                            marketOrdersDelegate,
                            baharseProductsDelegate,
                            walletDelegate,
                            meDelegate,
                            dailyQuizzesDelegate,
                            eventsListDelegate,
                        ),
                        composer,
                        54,
                    ),
                composer,
                27648,
                4,
            )
            // This must close the group opened before the card, including when InfoCard emits
            // nothing.
            composer.endReplaceGroup()
        } else {
            // Both inputs are unchanged, so the card from the last pass is kept as it is.
            composer.skipToGroupEnd()
        }
    }
}
