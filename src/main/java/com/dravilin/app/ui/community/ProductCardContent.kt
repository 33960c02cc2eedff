/*
 * Draws one vendor product as a card: an optional cropped header image, then a row with a small
 * dot, the product text and a buy button. The text shows the product's name, store, distance, coin
 * cost, price and stock. Only the product and the saved coordinates shape what is shown. The
 * shared screen state holders are never read here; they pass straight through to
 * purchaseProductClick, which builds the button's click handler. That handler is cached with
 * remember.
 */
package com.dravilin.app.ui.community

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil3.compose.AsyncImage

import com.dravilin.app.network.models.AuthUser
import com.dravilin.app.network.models.BaharseProduct
import com.dravilin.app.network.models.CommunityPost
import com.dravilin.app.network.models.DailyQuizStatus
import com.dravilin.app.network.models.InventoryItem
import com.dravilin.app.network.models.MarketItem
import com.dravilin.app.network.models.MarketPurchase
import com.dravilin.app.network.models.NetworkEvent
import com.dravilin.app.network.models.UserProgress
import com.dravilin.app.ui.common.dravilinMuted
import com.dravilin.app.ui.common.dravilinText

import kotlinx.coroutines.CoroutineScope

/**
 * Must be called from inside a Column. Except for product, savedLatitude and savedLongitude, every
 * parameter is only forwarded to purchaseProductClick.
 */
@Composable
fun ColumnScope.ProductCardContent(
    product: BaharseProduct,
    scope: CoroutineScope,
    savedLatitude: Double?,
    savedLongitude: Double?,
    feedbackMessage: MutableState<String?>,
    activeMarketTab: MutableState<String>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    posts: MutableState<List<CommunityPost>>,
    marketItems: MutableState<List<MarketItem>>,
    inventory: MutableState<List<InventoryItem>>,
    marketOrders: MutableState<List<MarketPurchase>>,
    baharseProducts: MutableState<List<BaharseProduct>>,
    wallet: MutableState<UserProgress?>,
    me: MutableState<AuthUser?>,
    dailyQuizzes: MutableState<List<DailyQuizStatus>>,
    eventsList: MutableState<List<NetworkEvent>>
) {
    Column(modifier = Modifier) {
        // A null or blank image URL leaves out the image entirely, so the card starts at the text
        // row with no empty 140dp gap.
        product.image?.takeIf { it.isNotBlank() }?.let {
            AsyncImage(
                model = product.image,
                contentDescription = product.name,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(140.dp),
                contentScale = ContentScale.Crop
            )
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A corner radius far larger than half of the 10dp size makes this box draw as a round
            // dot. It uses the same color value as the buy button.
            Box(
                modifier = Modifier
                    .size(10.dp)
                    .background(Color(0xFFEF4444), RoundedCornerShape(999.dp))
            )
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives this column all the width the dot and button leave free, so long
            // names wrap instead of pushing the button off the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = product.name,
                    color = dravilinText,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(4.dp))
                // Whole prices drop the decimal part: 120.0 shows as "120", while 99.5 stays
                // "99.5".
                val priceStr = if (product.price % 1.0 == 0.0) product.price.toInt().toString() else product.price.toString()
                // A null distance gives an empty suffix, so no separator or pin appears. A
                // distance of 2.5 gives " • 📍 2.5 km away".
                val distStr = product.distanceKm?.let { " • 📍 $it km away" } ?: ""
                // Three lines joined by newlines. A null store falls back to the text "Baharse
                // Vendor".
                Text(
                    text = "Store: ${product.store ?: "Baharse Vendor"}$distStr\nCost: ${product.coinCost} Blue Coins (Approx $priceStr INR)\nIn Stock: ${product.stockCount}",
                    color = dravilinMuted,
                    fontSize = 13.sp,
                    lineHeight = 18.sp
                )
            }
            Spacer(Modifier.width(12.dp))

            // Buy button
            val onBuyClick = remember(scope, product, savedLatitude, savedLongitude) {
                // This call only builds the handler; the purchase runs later, when the button is
                // clicked. Because the state holders are passed as MutableState objects, the
                // handler gets the holders themselves rather than copies of their current values.
                purchaseProductClick(scope, product, feedbackMessage, activeMarketTab, loading, error, savedLatitude, savedLongitude, posts, marketItems, inventory, marketOrders, baharseProducts, wallet, me, dailyQuizzes, eventsList)
            }

            // The click handler above buys this vendor product; the reload after it asks for
            // products near the saved coordinates. It is rebuilt only when the scope, product or
            // coordinates change; the state holders are not among its keys.
            Button(
                onClick = onBuyClick,
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFFEF4444)
                )
            ) {
                ComposableSingletonsCommunityFragment.lambda_buyButtonText(this)
            }
        }
    }
}
