/*
 * Renders one gift-card listing for a market item: an optional image header, the item's name and
 * category pill, side-by-side cost and stock panels, a Redeem button and a short description.
 * GiftCardContent holds the item together with the screen's shared MutableState holders and
 * coroutine scope, but the card itself reads only the item and currency symbol. Everything else is
 * passed unchanged into a PurchaseMarketItemAction that is built and run on each Redeem tap, so
 * that action can update the same state the surrounding screen observes. The three private
 * composables below split out the price panel, the stock panel and the button label.
 */
package com.dravilin.app.ui.community

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.BorderStroke
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil3.compose.AsyncImage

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
import com.dravilin.app.ui.common.dravilinBorder
import com.dravilin.app.ui.common.dravilinMuted
import com.dravilin.app.ui.common.dravilinText
import com.dravilin.app.ui.common.safeText

import kotlinx.coroutines.CoroutineScope

/**
 * Most constructor parameters are never read while drawing; they are held only so the Redeem click
 * can hand them on, which means callers must pass the same state instances the rest of the screen
 * uses.
 */
internal class GiftCardContent(
    private val item: MarketItem,
    private val scope: CoroutineScope,
    private val savedLatitude: Double?,
    private val savedLongitude: Double?,
    private val currencySymbol: String,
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
    private val eventsList: MutableState<List<NetworkEvent>>
) {
    /**
     * Declared as a ColumnScope extension, so it can only be called from inside a Column, yet it
     * wraps its content in its own Column rather than using the receiver scope.
     */
    @Composable
    fun ColumnScope.invoke() {
        Column {
            // isNullOrBlank also skips whitespace-only paths, so the card then begins directly
            // with the text section and has no 190dp header.
            if (!item.imagePath.isNullOrBlank()) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(190.dp)
                        .background(Color.White)
                ) {
                    // Drawn beneath the image, so it stays visible when the image cannot be shown
                    Text(
                        "Gift image unavailable",
                        modifier = Modifier.align(Alignment.Center),
                        color = Color(0xFF64748B),
                        fontSize = 12.sp
                    )
                    // ContentScale.Fit keeps the whole image inside the 8dp inset, and the white
                    // Box background fills any leftover space beside it.
                    AsyncImage(
                        model = RetrofitClient.resolveApiUrl(item.imagePath),
                        contentDescription = item.name,
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(8.dp),
                        contentScale = ContentScale.Fit
                    )
                }
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The literal is a fallback passed to safeText for when the item has no usable
                // name.
                Text(
                    safeText(item.name, "Reward item"),
                    color = dravilinText,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height(6.dp))
                // The 999dp corner radius exceeds the label's height, which gives fully rounded
                // ends; clip comes before background so the fill follows that shape, and the
                // padding comes last so it sits inside the pill.
                Text(
                    communityMarketCategoryLabel(item.category),
                    modifier = Modifier
                        .clip(RoundedCornerShape(999.dp))
                        .background(Color(0xFFF3F4F6))
                        .padding(horizontal = 10.dp, vertical = 5.dp),
                    color = dravilinMuted,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Spacer(modifier = Modifier.height(12.dp))

                // Both panels use weight 1f, so they split the width left after the 10dp gap
                // equally; a 300dp row gives each panel 145dp.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    Surface(
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(12.dp),
                        color = Color(0xFFF8FAFC),
                        border = BorderStroke(1.dp, dravilinBorder)
                    ) {
                        giftPricePanel(currencySymbol, item)
                    }
                    Surface(
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(12.dp),
                        color = Color(0xFFF8FAFC),
                        border = BorderStroke(1.dp, dravilinBorder)
                    ) {
                        giftStockPanel(item)
                    }
                }
                Spacer(modifier = Modifier.height(12.dp))
                // A fresh PurchaseMarketItemAction is constructed and invoked on every tap, always
                // with the item and state captured by this card instance.
                Button(
                    onClick = {
                        PurchaseMarketItemAction(
                            item = item,
                            scope = scope,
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
                        ).invoke()
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 48.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFF59E0B))
                ) {
                    // Kept as its own composable so the button content stays a single white bold
                    // label over the amber container color.
                    redeemLabel()
                }
                Spacer(modifier = Modifier.height(12.dp))
                // Long descriptions are cut to two lines and end in an ellipsis, which keeps card
                // heights comparable across the list.
                Text(
                    safeText(item.description, "Redeem reward using coins."),
                    modifier = Modifier.fillMaxWidth(),
                    color = dravilinMuted,
                    fontSize = 13.sp,
                    lineHeight = 18.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
            }
        }
    }

}

/** The price panel: the coin cost in the item's currency, the display cost when the item has one. */
@Composable
private fun giftPricePanel(currencySymbol: String, item: MarketItem) {
    // Padding is applied inside the Surface so the border in GiftCardContent wraps the padded
    // text.
    Column(modifier = Modifier.padding(10.dp)) {
        Text("Cost", color = dravilinMuted, fontSize = 11.sp)
        // The elvis picks displayCost whenever it is non-null and falls back to cost otherwise,
        // with a space after the symbol; for example, symbol "C", displayCost null and cost 250
        // renders "C 250".
        Text("$currencySymbol ${item.displayCost ?: item.cost}", color = dravilinText, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}

/** The stock panel. */
@Composable
private fun giftStockPanel(item: MarketItem) {
    Column(modifier = Modifier.padding(10.dp)) {
        Text("In stock", color = dravilinMuted, fontSize = 11.sp)
        // The stock value is rendered through a string template as it stands, with no formatting
        // or fallback text.
        Text("${item.stock}", color = dravilinText, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * White bold text that serves as the content of the Redeem button.
 */
@Composable
private fun redeemLabel() {
    Text("Redeem", color = Color.White, fontWeight = FontWeight.Bold)
}
