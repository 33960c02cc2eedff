/*
 * Builds the market screen, a fragment whose Compose content fetches market items, inventory,
 * orders and wallet progress in parallel. It then shows them as one lazy list: coin metrics, a
 * category chip row, item cards with purchase buttons, an order-tracking card and an inventory
 * card. All screen state lives in remembered Compose state inside setContent. load() is the only
 * refresh path: it runs once when the content first composes and again after each successful
 * purchase. The category list is derived from the loaded items, and the selection falls back to
 * All when its category disappears.
 */
package com.dravilin.app.ui.market

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import com.dravilin.app.MainActivity
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.InventoryItem
import com.dravilin.app.network.models.MarketItem
import com.dravilin.app.network.models.MarketPurchase
import com.dravilin.app.network.models.UserProgress
import com.dravilin.app.ui.common.DravilinLazyScreen
import com.dravilin.app.ui.common.EmptyState
import com.dravilin.app.ui.common.InfoCard
import com.dravilin.app.ui.common.MetricRow
import com.dravilin.app.ui.common.dravilinBlue
import com.dravilin.app.ui.common.dravilinGreen
import com.dravilin.app.ui.common.safeText
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.HttpException

// ═══════════════════════════════════════════════════════════════════
// Market screen
// ═══════════════════════════════════════════════════════════════════
private fun marketStatusLabel(status: String?): String = when (status) {
    "pending" -> "Pending ⚠️"
    "processing" -> "Processing"
    "requested" -> "Requested"
    "packing" -> "Packing"
    "shipped" -> "Shipped"
    "delivered" -> "Received"
    "completed" -> "Received"
    "verified" -> "Verified ✓"
    "cancelled" -> "Cancelled"
    else -> safeText(status, "Unknown")
}

/**
 * Chooses the delivery line by status. For delivered or completed orders it shows the first ten
 * characters of deliveredAt. For pending orders it uses notes, then fulfillmentNotes, then a
 * default text. Every other status, including null, uses estimatedDeliveryAt.
 */
private fun marketDeliveryText(order: MarketPurchase): String = when (order.status) {
    "delivered", "completed" -> {
        // A blank deliveredAt is treated like a missing one, so the line falls through to
        // "Delivered to inventory".
        order.deliveredAt?.takeIf { it.isNotBlank() }?.let { "Delivered: ${it.take(10)}" }
            ?: "Delivered to inventory"
    }
    "pending" -> "Pending Reason: ${order.notes ?: order.fulfillmentNotes ?: "Address or fulfillment details pending"}"
    "cancelled" -> "Cancelled and refunded"
    else -> order.estimatedDeliveryAt?.takeIf { it.isNotBlank() }?.let { "Estimated delivery: ${it.take(10)}" }
        ?: "Delivery estimate pending"
}

private fun marketRouteText(order: MarketPurchase): String {
    // A null channel reads as "manual", giving "Fulfillment: manual" when no partner is set.
    val channel = order.fulfillmentChannel ?: "manual"
    // providerName wins over deliveryPartner; only a null providerName falls through to
    // deliveryPartner.
    val partner = order.providerName ?: order.deliveryPartner
    return if (partner.isNullOrBlank()) "Fulfillment: $channel" else "Fulfillment: $channel - $partner"
}

/**
 * Trims the category and capitalises its first letter, so " toys" becomes "Toys"; a null or
 * all-space category becomes "General".
 */
private fun marketItemCategoryLabel(category: String?): String =
    category?.trim()?.takeIf { it.isNotEmpty() }
        ?.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } ?: "General"

/**
 * The API buys an item by its id alone and prices it on the server. A refused purchase (too few
 * coins, no stock) throws, so the screen shows its failure line rather than "Purchase completed".
 */
private suspend fun purchaseItem(itemId: String?) {
    // A null id throws before any network call; toUserMessage then finds no HTTP body and shows
    // just "Purchase failed".
    val response = RetrofitClient.eqApi.purchaseItem(itemId ?: throw IllegalArgumentException("This market item is not available for purchase."))
    // Turning a non-2xx response into HttpException lets toUserMessage read the server's error
    // body.
    if (!response.isSuccessful) throw HttpException(response)
}

/** The failure line: the fallback, with the server's "message" after it when it sent one. */
private fun Throwable.toUserMessage(fallback: String): String {
    // Only an HttpException carries a body, so any other throwable yields null here and gets the
    // bare fallback.
    val raw = (this as? HttpException)?.response()?.errorBody()?.string()
    // A non-JSON body fails inside runCatching and gives null, and a missing key gives an empty
    // string. Both cases show the fallback alone; a body of {"message":"Not enough coins"} gives
    // "Purchase failed: Not enough coins".
    val serverMessage = raw?.let { runCatching { JSONObject(it).optString("message") }.getOrNull() }
    return if (serverMessage.isNullOrBlank()) fallback else "$fallback: $serverMessage"
}

/** An empty-list card: the message with its supporting lines under it. */
@Composable
private fun EmptyStateCard(title: String, message: String, supportingLines: List<String>) {
    // The message comes first, then each supporting line, all joined with newlines.
    EmptyState(title = title, body = (listOf(message) + supportingLines).joinToString("\n"))
}

/** Market API and base reward shop. */
class MarketFragment : Fragment() {
    /**
     * A new ComposeView is created each time the view is created, and remember only lives as long
     * as its composition, so a recreated view starts with empty state and loads again.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = ComposeView(requireContext()).apply {
        setContent {
            // This scope is bound to the composition, so purchase coroutines launched from it are
            // cancelled when the content leaves the screen.
            val scope = rememberCoroutineScope()
            var items by remember { mutableStateOf<List<MarketItem>>(emptyList()) }
            var inventory by remember { mutableStateOf<List<InventoryItem>>(emptyList()) }
            var orders by remember { mutableStateOf<List<MarketPurchase>>(emptyList()) }
            var user by remember { mutableStateOf<UserProgress?>(null) }
            var loading by remember { mutableStateOf(true) }
            var error by remember { mutableStateOf<String?>(null) }
            var purchaseMessage by remember { mutableStateOf<String?>(null) }
            var selectedCategory by remember { mutableStateOf("All") }
            // Runs the four fetches concurrently inside coroutineScope. If any of them throws, its
            // siblings are cancelled and the exception reaches the catch below. Results are
            // assigned one by one in await order, so an earlier list may already be updated when a
            // later fetch fails.
            suspend fun load() {
                loading = true
                try {
                    coroutineScope {
                        val itemsDeferred = async { fetchMarketItems() }
                        val inventoryDeferred = async { fetchInventory() }
                        val ordersDeferred = async { loadOrders() }
                        val userDeferred = async { loadWallet() }
                        items = itemsDeferred.await()
                        inventory = inventoryDeferred.await()
                        orders = ordersDeferred.await()
                        user = userDeferred.await()
                    }
                    // error is cleared only after all four fetches succeed, and the toolbar wallet
                    // is synced only when the host is MainActivity.
                    error = null
                    (activity as? MainActivity)?.syncToolbarWallet(user)
                }
                catch (e: Exception) {
                    // On failure only items and orders are cleared; inventory and user keep the
                    // values they held before.
                    error = "Market API is unavailable. Admin-created rewards cannot be loaded right now."
                    items = emptyList()
                    orders = emptyList()
                } finally {
                    // loading is reset whether the fetches succeed or fail.
                    loading = false
                }
            }
            // The Unit key runs this effect once per entry into composition, not on every
            // recomposition.
            LaunchedEffect(Unit) { load() }
            // Recomputed only when items changes. distinctBy keeps the first spelling it sees, so
            // labels "TOYS" then "Toys" leave only "TOYS". "All" is prepended after sorting so it
            // always stays first.
            val categories = remember(items) {
                listOf("All") + items.map { marketItemCategoryLabel(it.category) }
                    .distinctBy { it.lowercase() }
                    .sortedBy { it.lowercase() }
            }
            // After a reload removes the selected category, this resets the filter to All so a
            // stale chip cannot hide every item.
            LaunchedEffect(categories) {
                if (selectedCategory !in categories) {
                    selectedCategory = "All"
                }
            }
            // A label matches the selection regardless of case; "All" passes every item.
            val visibleItems = remember(items, selectedCategory) {
                items.filter { selectedCategory == "All" || marketItemCategoryLabel(it.category).equals(selectedCategory, ignoreCase = true) }
            }
            DravilinLazyScreen("Market", "Spend earned coins on rewards, learning boosts, and session requests.", loading, error) {
                // A missing wallet shows both balances as 0; the Items and Orders counts are plain
                // list sizes.
                item { MetricRow(listOf("Yellow" to "${user?.yellowCoins ?: 0}", "Blue" to "${user?.blueCoins ?: 0}", "Items" to "${inventory.size}", "Orders" to "${orders.size}")) }
                // The purchase message stays shown across reloads until a later successful
                // purchase replaces it.
                if (!purchaseMessage.isNullOrBlank()) { item { InfoCard("Purchase", purchaseMessage ?: "", accent = dravilinGreen) } }
                // More than one entry means at least one real category exists, so no chip row
                // appears while the item list is empty.
                if (categories.size > 1) {
                    item {
                        // Horizontal scrolling keeps a long chip list on one line instead of
                        // squeezing it.
                        Row(modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                            categories.forEach { category ->
                                FilterChip(
                                    selected = selectedCategory.equals(category, ignoreCase = true),
                                    onClick = { selectedCategory = category },
                                    label = { Text(category) },
                                )
                            }
                        }
                    }
                }
                // An empty items list, which a failed load also produces, is kept apart from a
                // filter that hides everything, so each case gets its own card.
                if (items.isEmpty()) {
                    item {
                        EmptyStateCard(
                            title = "No rewards found",
                            message = "Rewards will appear here after an admin creates them.",
                            supportingLines = listOf(
                                "This screen only shows rewards created by an admin.",
                                "If you expected rewards, check the admin account or the network API.",
                            ),
                        )
                    }
                }
                else if (visibleItems.isEmpty()) {
                    item {
                        EmptyStateCard(
                            title = "No matching rewards",
                            message = "Try another category filter to see more rewards.",
                            supportingLines = listOf(
                                "The current category is hiding every reward.",
                                "Switch categories or tap All above to show the full shop again.",
                            ),
                        )
                    }
                }
                else items(visibleItems) { item ->
                    val requiresRequest = item.requiresParentApproval || item.targetRole.equals("PARENT_APPROVED", ignoreCase = true) || item.targetRole.equals("ADMIN_APPROVED", ignoreCase = true)
                    // Chooses the balance that can pay for the item. "blue" uses blue coins, and
                    // "both" or "any" sums both balances, so 30 yellow and 20 blue give 50. Any
                    // other currency, including yellow, uses yellow coins.
                    val affordableCoins = when (item.currencyType.lowercase()) {
                        "blue" -> user?.blueCoins ?: 0
                        "both", "any" -> (user?.yellowCoins ?: 0) + (user?.blueCoins ?: 0)
                        else -> user?.yellowCoins ?: 0
                    }
                    // Approval-gated items take the first accent whatever the balance. Otherwise a
                    // price above the affordable coins takes the second, so a price of 60 against
                    // 50 coins is marked, and the rest take the third.
                    val tone = when {
                        requiresRequest -> androidx.compose.ui.graphics.Color(0xFFF0A63A)
                        affordableCoins < item.thirdPartyPrice -> androidx.compose.ui.graphics.Color(0xFFE05C5C)
                        else -> androidx.compose.ui.graphics.Color(0xFF4CAF8A)
                    }
                    // trim() applies only to the second body line, the category, price and
                    // availability summary.
                    InfoCard(
                        title = item.name,
                        body = (item.description ?: "No description") + "\n" +
                            "${marketItemCategoryLabel(item.category)} - ${item.thirdPartyPrice} ${item.currencyType} - $affordableCoins coins - ${item.availabilityType}".trim(),
                        accent = tone,
                        trailing = {
                            Button(
                                onClick = {
                                    scope.launch {
                                        // Catches every throwable from purchaseItem, including the
                                        // null-id IllegalArgumentException, so the button never
                                        // crashes the screen.
                                        runCatching<Unit> {
                                            // The API has no request endpoint: an approval-gated
                                            // item goes through the one purchase call it has, and
                                            // its order waits as a request like every market order.
                                            purchaseItem(item.id)
                                        }.onSuccess {
                                            // The wording depends only on requiresRequest, not on
                                            // the server's reply.
                                            purchaseMessage = if (requiresRequest) "Request sent to parent/admin for ${item.name}." else "Purchase completed for ${item.name}."
                                            // Reloading refreshes balances, orders and inventory
                                            // after the purchase; load handles its own failures by
                                            // setting error itself.
                                            load()
                                        }.onFailure {
                                            // Sets the same error value that a failed load sets,
                                            // and leaves purchaseMessage untouched; the next
                                            // successful load clears it.
                                            error = it.toUserMessage("Purchase failed")
                                        }
                                    }
                                },
                                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
                            ) { Text(if (requiresRequest) "Request" else "Purchase") }
                        },
                    )
                }
                item {
                    // Each order becomes a block of name, status and route, delivery line and
                    // cost, with a blank line between orders. A missing item name falls back to
                    // "Market item" and a missing currency to "coin".
                    InfoCard("Cart & Order Tracking", if (orders.isEmpty()) "No market orders yet. Requested and received items will appear here." else orders.joinToString("\n\n") { order -> "${safeText(order.item?.name, "Market item")}\n${marketStatusLabel(order.status)} - ${marketRouteText(order)}\n${marketDeliveryText(order)}\nCost: ${order.totalCost} ${safeText(order.currencyType, "coin")} coins" }, accent = androidx.compose.ui.graphics.Color(0xFF7C3AED))
                }
                item {
                    // The default ", " separator renders the inventory as one line, such as
                    // "Sticker x2, Badge x1".
                    InfoCard("Inventory", if (inventory.isEmpty()) "No owned items yet." else inventory.joinToString { "${it.itemName} x${it.quantity}" }, accent = dravilinBlue)
                }
            }
        }
    }
}
