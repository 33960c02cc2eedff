package com.dravilin.app.ui.community

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment

import com.dravilin.app.network.models.AuthUser
import com.dravilin.app.network.models.BaharseProduct
import com.dravilin.app.network.models.CommunityPost
import com.dravilin.app.network.models.InventoryItem
import com.dravilin.app.network.models.MarketItem
import com.dravilin.app.network.models.MarketPurchase
import com.dravilin.app.network.models.NetworkEvent
import com.dravilin.app.network.models.UserProgress
import com.dravilin.app.ui.common.InfoCard
import com.dravilin.app.ui.common.MetricRow
import com.dravilin.app.ui.common.dravilinText

import kotlinx.coroutines.CoroutineScope

/**
 * Hosts the community screen. The list is built by buildCommunityContent as an extension on
 * LazyListScope, so it can only be called inside a lazy list's content block.
 */
class CommunityFragment : Fragment() {

    // Lays out the community screen: tab bar, message banner and the content of the selected tab.
    private fun LazyListScope.buildCommunityContent(
        selectedTab: MutableState<String>,
        message: MutableState<String?>,
        currentUser: MutableState<AuthUser?>,
        showCreateDialog: MutableState<Boolean>,
        selectedFeedFilter: MutableState<String>,
        posts: MutableState<List<CommunityPost>>,
        purchases: MutableState<List<MarketPurchase>>,
        progress: MutableState<UserProgress?>,
        inventory: MutableState<List<InventoryItem>>,
        orderFilter: MutableState<String>,
        products: MutableState<List<BaharseProduct>>,
        productFilter: MutableState<String>,
        marketItems: MutableState<List<MarketItem>>,
        marketFilter: MutableState<String>,
        events: MutableState<List<NetworkEvent>>,
        selectedProductForQty: MutableState<String?>,
        quantityState: MutableState<Int>,
        eventSelection: MutableState<String?>,
        reactionLoadingPosts: SnapshotStateMap<String, Boolean>,
        rsvpLoadingEvents: SnapshotStateMap<String, Boolean>,
        coroutineScope: kotlinx.coroutines.CoroutineScope,
        yellowBalance: Double,
        blueBalance: Double,
        fragment: CommunityFragment
    ) {
        // Each tab button has weight 1f, so the three share the row width equally. Tabs are
        // matched by these exact, case-sensitive strings; any other selectedTab value renders only
        // this bar and the message banner.
        item {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                Button(
                    onClick = { selectedTab.value = "Feed" },
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (selectedTab.value == "Feed") Color(0xFF2563EB) else Color(0xFF1E293B)
                    ),
                    contentPadding = PaddingValues(horizontal = 4.dp, vertical = 8.dp)
                ) {
                    Text("Feed", maxLines = 1, style = MaterialTheme.typography.labelMedium)
                }
                Button(
                    onClick = { selectedTab.value = "Market" },
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (selectedTab.value == "Market") Color(0xFFF59E0B) else Color(0xFF1E293B)
                    ),
                    contentPadding = PaddingValues(horizontal = 4.dp, vertical = 8.dp)
                ) {
                    Text("Market", maxLines = 1, style = MaterialTheme.typography.labelMedium)
                }
                Button(
                    onClick = { selectedTab.value = "Events" },
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (selectedTab.value == "Events") Color(0xFF7C3AED) else Color(0xFF1E293B)
                    ),
                    contentPadding = PaddingValues(horizontal = 4.dp, vertical = 8.dp)
                ) {
                    Text("Events", maxLines = 1, style = MaterialTheme.typography.labelMedium)
                }
            }
        }

        // The banner appears only for a non-null, non-blank message. Dismiss sets it back to null,
        // which removes the item on the next recomposition.
        if (message.value?.isNotBlank() == true) {
            item {
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 12.dp),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFF065F46))
                ) {
                    Row(
                        modifier = Modifier.padding(16.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(message.value.orEmpty(), modifier = Modifier.weight(1f), color = Color.White)
                        Text(
                            text = "Dismiss",
                            color = Color(0xFF34D399),
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.clickable { message.value = null }
                        )
                    }
                }
            }
        }

        if (selectedTab.value == "Feed") {
            item {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("Reflections & Discussion", color = dravilinText, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    // Create is shown only when the role is exactly "admin" (case-sensitive); a
                    // null user hides it.
                    if (currentUser.value?.role == "admin") {
                        Button(
                            onClick = { showCreateDialog.value = true },
                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF10B981))
                        ) {
                            Text("Create")
                        }
                    }
                }
            }
            item {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState())
                        .padding(vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    val options = listOf("All", "Wins", "Stress", "Focus", "Announcement")
                    options.forEach { option ->
                        FilterChip(
                            selected = selectedFeedFilter.value == option,
                            onClick = { selectedFeedFilter.value = option },
                            label = { Text(option, maxLines = 1) }
                        )
                    }
                }
            }

            // "All" bypasses topic matching. Otherwise the topic must equal the chip label
            // exactly, so a post whose topic matches no chip appears only under All.
            val filteredPosts = posts.value.filter { selectedFeedFilter.value == "All" || it.topic == selectedFeedFilter.value }
            if (filteredPosts.isEmpty()) {
                item {
                    emptyFeedLabel()
                }
            } else {
                // With key = null, items are identified by position. If the post list is reordered
                // or filtered, any remembered per-row state stays with the index, not the post.
                items(
                    count = filteredPosts.size,
                    key = null,
                    contentType = feedItemType(filteredPosts),
                    itemContent = feedItemContent(filteredPosts, reactionLoadingPosts, fragment, coroutineScope, posts, message, rsvpLoadingEvents)
                )
            }
        }

        if (selectedTab.value == "Market") {
            // A purchase is counted under Orders in the metric row whatever its status. A status
            // in neither this list nor the received pair appears under neither Requested nor
            // Received.
            val requestedPurchases = purchases.value.filter { it.status in listOf("requested", "verified", "pending", "processing", "packing", "shipped") }
            val receivedPurchases = purchases.value.filter { it.status == "completed" || it.status == "delivered" }
            item {
                // Coin counts fall back to 0 while progress is null.
                MetricRow(
                    listOf(
                        "Yellow" to (progress.value?.yellowCoins ?: 0).toString(),
                        "Blue" to (progress.value?.blueCoins ?: 0).toString(),
                        "Inventory" to inventory.value.size.toString(),
                        "Orders" to purchases.value.size.toString()
                    )
                )
            }
            item {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState())
                        .padding(vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Only "Requested", "Received" and "Baharse Shop" have their own branch below.
                    // "Order Gift" and any other orderFilter value fall through to the market
                    // listing.
                    val statuses = listOf("Order Gift", "Baharse Shop", "Requested", "Received")
                    statuses.forEach { status ->
                        FilterChip(
                            selected = orderFilter.value == status,
                            onClick = { orderFilter.value = status },
                            label = { Text(status) }
                        )
                    }
                }
            }

            when (orderFilter.value) {
                "Requested" -> {
                    if (requestedPurchases.isEmpty()) {
                        item {
                            emptyOrdersLabel()
                        }
                    } else {
                        items(
                            count = requestedPurchases.size,
                            key = null,
                            contentType = purchaseItemType(requestedPurchases),
                            itemContent = purchaseItemContent(requestedPurchases)
                        )
                    }
                }
                "Received" -> {
                    if (receivedPurchases.isEmpty()) {
                        item {
                            emptyOrdersLabel()
                        }
                    } else {
                        items(
                            count = receivedPurchases.size,
                            key = null,
                            contentType = purchaseItemType(receivedPurchases),
                            itemContent = purchaseItemContent(receivedPurchases)
                        )
                    }
                }
                "Baharse Shop" -> {
                    // Null categories are dropped, and distinct() is case-sensitive here. Products
                    // without a category can only be found under "All".
                    val categories = listOf("All") + products.value.mapNotNull { it.category }.distinct()
                    // The category chips are hidden when there are no products. A productFilter
                    // left on a category that no longer exists shows the empty label until "All"
                    // is picked.
                    if (products.value.isNotEmpty()) {
                        item {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .horizontalScroll(rememberScrollState())
                                    .padding(vertical = 8.dp),
                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                categories.forEach { cat ->
                                    FilterChip(
                                        selected = productFilter.value == cat,
                                        onClick = { productFilter.value = cat },
                                        label = { Text(cat) }
                                    )
                                }
                            }
                        }
                    }
                    val filteredProducts = products.value.filter { productFilter.value == "All" || it.category == productFilter.value }
                    if (filteredProducts.isEmpty()) {
                        item {
                            emptyProductsLabel()
                        }
                    } else {
                        items(
                            count = filteredProducts.size,
                            key = null,
                            contentType = productItemType(filteredProducts),
                            itemContent = productItemContent(filteredProducts, coroutineScope, yellowBalance, blueBalance, message, orderFilter, selectedProductForQty, quantityState, posts, marketItems, inventory, purchases, products, progress, currentUser, eventSelection, events)
                        )
                    }
                }
                else -> {
                    // Baaarse Market Listed Items
                    val categories = listOf("All") + marketItems.value.map { communityMarketCategoryLabel(it.category) }
                        .distinctBy { it.lowercase() }
                        .sortedBy { it }

                    // Category matching ignores case, consistent with the case-insensitive dedupe
                    // of the chip labels. One chip therefore selects every spelling of the same
                    // label; for example, "Food" and "food" both match the "Food" chip.
                    val filteredItems = marketItems.value.filter {
                        marketFilter.value == "All" ||
                            communityMarketCategoryLabel(it.category).equals(marketFilter.value, ignoreCase = true)
                    }

                    // Every item contributes one label, so this is true exactly when marketItems
                    // is non-empty.
                    if (categories.size > 1) {
                        item {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .horizontalScroll(rememberScrollState())
                                    .padding(vertical = 8.dp),
                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                // Selection is compared ignoring case, so a chip stays highlighted
                                // when marketFilter holds a different spelling of its label.
                                categories.forEach { cat ->
                                    FilterChip(
                                        selected = marketFilter.value.equals(cat, ignoreCase = true),
                                        onClick = { marketFilter.value = cat },
                                        label = { Text(cat) }
                                    )
                                }
                            }
                        }
                    }

                    // These checks separate an empty market from a filter that excludes every
                    // item, and each case gets its own label.
                    if (marketItems.value.isEmpty()) {
                        item {
                            emptyMarketLabel()
                        }
                    } else if (filteredItems.isEmpty()) {
                        item {
                            emptyMarketFilterLabel()
                        }
                    } else {
                        items(
                            count = filteredItems.size,
                            key = null,
                            contentType = marketItemType(filteredItems),
                            itemContent = marketItemContent(filteredItems, coroutineScope, yellowBalance, blueBalance, message, orderFilter, selectedProductForQty, quantityState, posts, marketItems, inventory, purchases, products, progress, currentUser, eventSelection, events)
                        )
                    }
                }
            }

            // The inventory card is added after whichever Market sub-view is selected, so it shows
            // under every order filter.
            item {
                val text = if (inventory.value.isEmpty()) {
                    "You don't own any items yet. Visit the market items list above to redeem rewards."
                } else {
                    // Each inventory item becomes one bullet line, for example "• Mug (Quantity:
                    // 2)".
                    inventory.value.joinToString("\n") { "• ${it.itemName} (Quantity: ${it.quantity})" }
                }
                InfoCard("🎒 Your Inventory Box", text, accentColor = Color(0xFF3B82F6))
            }
        }

        if (selectedTab.value == "Events") {
            // Events of type "daily" (any case) are excluded from both the list and every count in
            // the metric row.
            val displayEvents = events.value.filter { !it.eventType.equals("daily", ignoreCase = true) }
            val workshops = displayEvents.count { it.eventType.contains("Workshop", ignoreCase = true) }
            // "weekly" events are counted as tournaments. A type matching both keywords is counted
            // in both totals, so Workshops plus Tournaments can exceed Events.
            val tournaments = displayEvents.count { it.eventType.contains("Tournament", ignoreCase = true) || it.eventType.contains("weekly", ignoreCase = true) }
            item {
                MetricRow(listOf("Events" to displayEvents.size.toString(), "Workshops" to workshops.toString(), "Tournaments" to tournaments.toString()))
            }
            if (displayEvents.isEmpty()) {
                item {
                    emptyEventsLabel()
                }
            } else {
                // Like the other lists here, rows are keyed by index (key = null).
                items(
                    count = displayEvents.size,
                    key = null,
                    contentType = eventItemType(displayEvents),
                    itemContent = eventItemContent(displayEvents, currentUser, fragment, coroutineScope, yellowBalance, blueBalance, message, selectedProductForQty, quantityState, posts, marketItems, inventory, purchases, products, progress, eventSelection, events)
                )
            }
        }
    }

}
