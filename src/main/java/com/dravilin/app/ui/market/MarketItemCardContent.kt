/*
 * Draws one market item as a card. The card has an optional cropped image on top, then a row with
 * a dot colored by currency, a text column with name, category and price details, and a Buy
 * button. The class holds the item together with a coroutine scope, the fragment and several
 * mutable Compose states. It uses none of them for its own drawing and passes all of them to
 * purchaseItemAction when Buy is tapped. That gives the purchase write access to message, loading,
 * the item, inventory and order lists, the wallet and error. Content is a ColumnScope extension,
 * so it can only be called inside a ColumnScope receiver.
 */
package com.dravilin.app.ui.market

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.InventoryItem
import com.dravilin.app.network.models.MarketItem
import com.dravilin.app.network.models.MarketPurchase
import com.dravilin.app.network.models.UserProgress
import com.dravilin.app.ui.common.dravilinMuted
import com.dravilin.app.ui.common.dravilinText
import com.dravilin.app.ui.common.safeText

/**
 * Has no state of its own. Every field is a reference supplied by whoever builds the card, and any
 * change made through the MutableState fields recomposes every reader of those states.
 */
private class MarketItemCardContent(
    private val item: MarketItem,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val fragment: MarketFragment,
    private val message: androidx.compose.runtime.MutableState<String>,
    private val loading: androidx.compose.runtime.MutableState<Boolean>,
    private val marketItems: androidx.compose.runtime.MutableState<List<MarketItem>>,
    private val inventory: androidx.compose.runtime.MutableState<List<InventoryItem>>,
    private val orders: androidx.compose.runtime.MutableState<List<MarketPurchase>>,
    private val wallet: androidx.compose.runtime.MutableState<UserProgress>,
    private val error: androidx.compose.runtime.MutableState<String>
) {
    @Composable
    fun androidx.compose.foundation.layout.ColumnScope.Content() {
        Column {
            // Null, empty or whitespace-only paths skip the image, so such cards begin directly
            // with the text row.
            if (!item.imagePath.isNullOrBlank()) {
                // The stored path goes through resolveApiUrl before Coil loads it. Crop fills the
                // full width at a fixed 140 dp height and clips any overflow.
                AsyncImage(
                    model = RetrofitClient.resolveApiUrl(item.imagePath),
                    contentDescription = item.name,
                    modifier = Modifier.fillMaxWidth().height(140.dp),
                    contentScale = ContentScale.Crop
                )
            }
            // Vertical centering lines up the dot and the button with the middle of the multi-line
            // text column.
            Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                // Dot colored by the item's price currency
                Box(
                    Modifier
                        .size(10.dp)
                        .background(
                            when (item.priceCurrency) {
                                "green" -> Color(0xFF10B981)
                                "yellow" -> Color(0xFFF59E0B)
                                else -> Color(0xFF3B82F6)
                            },
                            RoundedCornerShape(999.dp)
                        )
                )
                Spacer(Modifier.width(12.dp))
                // weight(1f) gives this column all the width left after the dot, spacers and
                // button, so long text wraps instead of pushing the button out.
                Column(Modifier.weight(1f)) {
                    Text(item.name.safeText("Reward item"), color = dravilinText, fontWeight = FontWeight.Bold, fontSize = 16.sp)
                    Spacer(Modifier.height(4.dp))
                    Text("Category: ${item.category.marketItemCategoryLabel()}", color = dravilinMuted, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(4.dp))
                    // displayCost wins, and cost is used only when displayCost is null. For
                    // example, a null displayCost with cost 50 and stock 3 renders "50 … coins -
                    // Stock 3". The currency text goes through safeText with "blue" as its
                    // fallback argument.
                    Text("${item.description.safeText("Reward from Dravilin market.")}\n${item.displayCost ?: item.cost} ${item.priceCurrency.safeText("blue")} coins - Stock ${item.stock}", color = dravilinMuted, fontSize = 13.sp, lineHeight = 18.sp)
                }
                Spacer(Modifier.width(12.dp))
                // Each tap hands the item, scope, fragment and every shared state to
                // purchaseItemAction. Nothing is read back here, and any outcome appears only
                // through those states.
                Button({ purchaseItemAction(item, scope, message, fragment, loading, marketItems, inventory, orders, wallet, error) }) { Text("Buy") }
            }
        }
    }

}
