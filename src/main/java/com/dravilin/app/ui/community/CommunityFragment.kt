/*
 * Builds the community screen as a Compose view with three tabs: a topic-filtered discussion feed,
 * a market with order lists, shop products and listings, and a list of events. onCreateView
 * remembers each piece of screen state as its own MutableState and passes the same holders to a
 * tab-keyed loading effect, to buildCommunityContent and to the post dialog, so a write from any
 * of them recomposes every reader. buildCommunityContent only turns current state into lazy-list
 * items; its item builders get the data states positionally in loadData's parameter order.
 * loadData in the companion starts all requests together and writes each result, or empty values
 * when any request fails.
 */
package com.dravilin.app.ui.community

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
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
import com.dravilin.app.ui.common.DravilinLazyScreen
import com.dravilin.app.ui.common.InfoCard
import com.dravilin.app.ui.common.MetricRow
import com.dravilin.app.ui.common.dravilinBlue
import com.dravilin.app.ui.common.dravilinBorder
import com.dravilin.app.ui.common.dravilinCardBg
import com.dravilin.app.ui.common.dravilinMuted
import com.dravilin.app.ui.common.dravilinText
import com.dravilin.app.ui.common.safeText
import com.dravilin.app.utils.SessionManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/** Maps a raw marketplace order status to a plain-language label. */
internal fun communityMarketStatusLabel(status: String?): String = when (status) {
    "pending" -> "Pending \u26a0\ufe0f"
    "requested" -> "Requested"
    "processing" -> "Processing"
    "packing" -> "Packing"
    "shipped" -> "Shipped"
    "delivered", "completed" -> "Received"
    "verified" -> "Verified \u2713"
    "cancelled" -> "Cancelled"
    else -> safeText(status, "Unknown")
}

/** Builds a human delivery summary from a [MarketPurchase]. */
internal fun communityMarketDeliveryText(order: MarketPurchase): String {
    // Picks one line per status: pending explains why, delivered or completed shows when,
    // cancelled says it was refunded, and every other status, null included, shows the delivery
    // estimate.
    return when (order.status) {
        "pending" -> {
            // The elvis chain falls through only on null, so notes wins over fulfillmentNotes even
            // when notes is an empty string; the fixed text is used only when both are null.
            val reason = order.notes ?: order.fulfillmentNotes ?: "Address or fulfillment details pending"
            "Pending Reason: $reason"
        }
        "delivered", "completed" -> {
            val d = order.deliveredAt
            // take(10) keeps at most the first ten characters of the stored time, so a longer
            // value is cut and a shorter one is shown whole; a null or blank value gives the
            // inventory wording instead.
            if (d.isNullOrBlank()) "Delivered to inventory" else "Delivered: ${d.take(10)}"
        }
        "cancelled" -> "Cancelled and refunded"
        else -> {
            val eta = order.estimatedDeliveryAt
            // Same ten-character cut as the delivered branch; with no estimate stored the line
            // says the estimate is pending.
            if (eta.isNullOrBlank()) "Delivery estimate pending" else "Estimated delivery: ${eta.take(10)}"
        }
    }
}

/** Human-readable fulfillment route description. */
internal fun communityMarketRouteText(order: MarketPurchase): String {
    // The channel falls back to manual through safeText, and deliveryPartner is used for the
    // provider only when providerName is null.
    val channel = safeText(order.fulfillmentChannel, "manual")
    val provider = safeText(order.providerName ?: order.deliveryPartner, "")
    val ref = safeText(order.providerOrderId, "")
    // Checks run from most detail to least: a reference adds both provider and reference, a
    // provider alone adds just the provider, and with neither only the channel is shown.
    return when {
        ref.isNotBlank() -> "Fulfillment: $channel - $provider - Ref $ref"
        provider.isNotBlank() -> "Fulfillment: $channel - $provider"
        else -> "Fulfillment: $channel"
    }
}

/** Title-cases a raw market-listing category string for display. */
internal fun communityMarketCategoryLabel(category: String?): String {
    // Trimming first makes null and whitespace-only input count as empty, which becomes General.
    val raw = category?.trim().orEmpty()
    if (raw.isEmpty()) return "General"
    // Only the first character changes case and the rest stays as given, so " gift cards " becomes
    // "Gift cards" and "VIP" stays "VIP".
    return raw.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
}

/**
 * Holds no fields of its own; all screen state lives in remembered Compose state inside
 * setContent, so it starts over whenever the view is created again.
 */
class CommunityFragment : Fragment() {

    /**
     * The opt-in lets the Material 3 calls in this content that are marked experimental compile.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // ComposeView needs a Context when it is created; requireContext throws if the fragment is
        // not attached, and onCreateView runs while it is.
        return ComposeView(requireContext()).apply {
            setContent {
                // This scope belongs to the composition, so coroutines launched from it, such as a
                // publish from the dialog, are cancelled when the content leaves composition.
                val scope = rememberCoroutineScope()
                // remember keeps one SessionManager for the life of the composition instead of
                // building a new one on every recomposition.
                val sessionManager = remember { SessionManager(requireContext()) }
        // A stored coordinate of 0 means no location is known
        val lat = sessionManager.getLocationLat().takeIf { it != 0f }?.toDouble()
        // Each coordinate is checked on its own, so one can be null while the other holds a value;
        // both are read again whenever this content recomposes, not remembered.
        val lng = sessionManager.getLocationLng().takeIf { it != 0f }?.toDouble()
        // The first tab comes from the fragment argument tab and is read once; a value other than
        // Feed, Market or Events leaves only the tab bar and banner on screen until a tab button
        // is pressed.
        val selectedTab = remember { mutableStateOf(arguments?.getString("tab") ?: "Feed") }
                // The states follow the order of the accessor pairs in the companion object.
                val selectedFeedFilter = remember { mutableStateOf("All") }
                // Lists start empty and single values start null, so the first frames show empty
                // sections until loaded data is written into these holders.
                val events = remember { mutableStateOf(listOf<NetworkEvent>()) }
                val dailyQuizzes = remember { mutableStateOf(listOf<DailyQuizStatus>()) }
                val me = remember { mutableStateOf<AuthUser?>(null) }
                val posts = remember { mutableStateOf(listOf<CommunityPost>()) }
                // Order Gift has no branch of its own in buildCommunityContent; it falls to the
                // market-listings case, so that is the view the Market tab opens on.
                val orderFilter = remember { mutableStateOf("Order Gift") }
                val postTitle = remember { mutableStateOf("") }
                val postBody = remember { mutableStateOf("") }
                val postTopic = remember { mutableStateOf("Wins") }
                val postAllowComments = remember { mutableStateOf(false) }
                val showCreateDialog = remember { mutableStateOf(false) }
                val marketItems = remember { mutableStateOf(listOf<MarketItem>()) }
                val inventory = remember { mutableStateOf(listOf<InventoryItem>()) }
                val marketOrders = remember { mutableStateOf(listOf<MarketPurchase>()) }
                val wallet = remember { mutableStateOf<UserProgress?>(null) }
                val baharseProducts = remember { mutableStateOf(listOf<BaharseProduct>()) }
                val productFilter = remember { mutableStateOf("All") }
                val marketFilter = remember { mutableStateOf("All") }
                // Starts true, so the screen is given loading = true before the first load has
                // begun.
                val loading = remember { mutableStateOf(true) }
                val errorMessage = remember { mutableStateOf<String?>(null) }
                // Passed as the banner text to publishPost and to the post, product, market and
                // event builders; the banner's Dismiss link sets it back to null.
                val feedbackMessage = remember { mutableStateOf<String?>(null) }
                // State maps, so adding or changing an entry recomposes readers of that key
                // without replacing the whole map. Both are keyed by the post id as text.
                val commentInputs = remember { mutableStateMapOf<String, String>() }
                val expandedComments = remember { mutableStateMapOf<String, Boolean>() }

                // Keyed on the tab, so the effect is cancelled and started again on every tab
                // switch, switching back included; the block's arguments follow loadData's
                // parameter order.
                LaunchedEffect(
                    selectedTab.value,
                    block = loadCommunityDataEffect(loading, errorMessage, lat, lng, posts, marketItems, inventory, marketOrders, baharseProducts, wallet, me, dailyQuizzes, events)
                )

                // loading.value and errorMessage.value are read here, so a change to either
                // recomposes this call along with the list content.
                DravilinLazyScreen(
                    title = "Community Forum",
                    subtitle = "Interact with peers, spend rewards in the Market, or register for upcoming events.",
                    loading.value,
                    errorMessage.value
                ) {
                    // Every holder is passed by reference, so items built inside write back into
                    // the same state this composition remembers.
                    buildCommunityContent(
                        selectedTab = selectedTab,
                        message = feedbackMessage,
                        currentUser = me,
                        showCreateDialog = showCreateDialog,
                        selectedFeedFilter = selectedFeedFilter,
                        posts = posts,
                        purchases = marketOrders,
                        progress = wallet,
                        inventory = inventory,
                        orderFilter = orderFilter,
                        products = baharseProducts,
                        productFilter = productFilter,
                        marketItems = marketItems,
                        marketFilter = marketFilter,
                        events = events,
                        loading = loading,
                        error = errorMessage,
                        dailyQuizzes = dailyQuizzes,
                        expandedComments = expandedComments,
                        commentInputs = commentInputs,
                        coroutineScope = scope,
                        savedLatitude = lat,
                        savedLongitude = lng,
                        fragment = this@CommunityFragment
                    )
                }

        // Cancel and outside taps only hide the dialog. Drafts, topic and checkbox live in
        // remembered state, so they keep their values when the dialog opens again.
        if (showCreateDialog.value) {
            // Confirm does not hide the dialog itself: the launch hands the four draft states,
            // posts, showCreateDialog and the banner to publishPost and runs in the composition
            // scope.
            AlertDialog(
                onDismissRequest = { showCreateDialog.value = false },
                containerColor = dravilinCardBg,
                confirmButton = {
                    TextButton(onClick = {
                        scope.launch { publishPost(postTitle, postTopic, postBody, postAllowComments, posts, showCreateDialog, feedbackMessage) }
                    }) {
                        ComposableSingletonsCommunityFragment.lambda_publishButtonText(this)
                    }
                },
                dismissButton = {
                    TextButton(onClick = { showCreateDialog.value = false }) {
                        Text("Cancel", color = dravilinMuted)
                    }
                },
                title = {
                    Text(
                        "Community Forum Share",
                        color = Color.White,
                        fontWeight = FontWeight.ExtraBold,
                        fontSize = 18.sp
                    )
                },
                text = {
                    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                                // Single-line title field; each keystroke writes postTitle, and
                                // the field then recomposes with the new value.
                                OutlinedTextField(
                                    value = postTitle.value,
                                    onValueChange = { postTitle.value = it },
                                    label = ComposableSingletonsCommunityFragment.lambda_postTitleLabel,
                                    modifier = Modifier.fillMaxWidth(),
                                    singleLine = true,
                                    colors = OutlinedTextFieldDefaults.colors(
                                        focusedTextColor = dravilinText,
                                        unfocusedTextColor = dravilinText,
                                        focusedBorderColor = Color(0xFF60A5FA),
                                        unfocusedBorderColor = dravilinBorder
                                    )
                                )
                                // The body field is multi-line with a fixed 100dp height, so
                                // longer text scrolls inside the field instead of growing the
                                // dialog.
                                OutlinedTextField(
                                    value = postBody.value,
                                    onValueChange = { postBody.value = it },
                                    label = ComposableSingletonsCommunityFragment.lambda_postBodyLabel,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(100.dp),
                                    colors = OutlinedTextFieldDefaults.colors(
                                        focusedTextColor = dravilinText,
                                        unfocusedTextColor = dravilinText,
                                        focusedBorderColor = Color(0xFF60A5FA),
                                        unfocusedBorderColor = dravilinBorder
                                    )
                                )
                                Text("Select Topic Area:", color = dravilinText, fontSize = 13.sp)
                                Row(
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                    modifier = Modifier.fillMaxWidth(),
                                    verticalAlignment = Alignment.Top
                                ) {
                                    // postTopic starts as "Wins", so one chip is selected
                                    // from the start. Any new default must match one of these
                                    // names, or no chip shows as selected.
                                    listOf("Wins", "Stress", "Focus").forEach { filterName ->
                                        FilterChip(
                                            selected = postTopic.value == filterName,
                                            onClick = { postTopic.value = filterName },
                                            label = { Text(filterName) }
                                        )
                                    }
                                }
                                // The whole row is clickable and flips the flag, so tapping the
                                // label toggles it as well; the box's own callback writes the
                                // value it is handed.
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickable { postAllowComments.value = !postAllowComments.value },
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Checkbox(
                                        checked = postAllowComments.value,
                                        onCheckedChange = { postAllowComments.value = it },
                                        colors = CheckboxDefaults.colors(
                                            checkedColor = Color(0xFF10B981),
                                            checkmarkColor = Color.White
                                        )
                                    )
                                    Spacer(modifier = Modifier.width(8.dp))
                                    Text("Allow users to comment", color = Color.White, fontSize = 14.sp)
                                }
                    }
                }
            )
        }
            }
        }
    }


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
        // The card builders below take these positionally, in their constructors' order: the
        // saved location (a reload after a purchase asks for products near it), the loading and
        // error states and the daily quizzes, all of which a reload writes.
        loading: MutableState<Boolean>,
        error: MutableState<String?>,
        dailyQuizzes: MutableState<List<DailyQuizStatus>>,
        expandedComments: SnapshotStateMap<String, Boolean>,
        commentInputs: SnapshotStateMap<String, String>,
        coroutineScope: kotlinx.coroutines.CoroutineScope,
        savedLatitude: Double?,
        savedLongitude: Double?,
        fragment: CommunityFragment
    ) {
        // The tab bar is always the first item; weight(1f) gives each button an equal share of the
        // width, and only the selected tab gets its color while the others share the dark gray.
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
                        containerColor = if (selectedTab.value == "Feed") dravilinBlue else Color(0xFF1E293B)
                    ),
                    contentPadding = PaddingValues(horizontal = 4.dp, vertical = 8.dp)
                ) {
                    // maxLines = 1 keeps the label on one line in the narrow equal-width button.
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

        // The banner item exists only for non-blank text, so null and blank both skip it; Dismiss
        // writes null, which drops the item on the next recomposition.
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
                        // weight(1f) gives the message the width left over after Dismiss, so long
                        // text wraps instead of pushing Dismiss off the row.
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
                    // Create is shown only when the loaded user's role is exactly admin; a null
                    // user, as after a failed load, hides it.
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
                    // Announcement appears only as a filter here; the create dialog offers Wins,
                    // Stress and Focus.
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

            // All keeps every post; any other chip keeps posts whose topic equals it exactly, case
            // included, so a topic of wins does not show under Wins.
            val filteredPosts = posts.value.filter { selectedFeedFilter.value == "All" || it.topic == selectedFeedFilter.value }
            // The same empty state covers a feed with no posts and a filter that matches none.
            if (filteredPosts.isEmpty()) {
                item {
                    ComposableSingletonsCommunityFragment.lambda_noDiscussionsEmptyState(this)
                }
            } else {
                // key = null keys items by position, so state remembered inside an item follows
                // the index, not the post, when the filtered list changes; each index builds a
                // fresh CommunityPostItem and calls it with this item scope and the index.
                items(
                    count = filteredPosts.size,
                    key = null,
                    contentType = CommunityContentType(CommunityNullContentType, filteredPosts),
                    itemContent = { CommunityPostItem(filteredPosts, expandedComments, fragment, coroutineScope, posts, message, commentInputs)(this, it) }
                )
            }
        }

        if (selectedTab.value == "Market") {
            // Only these six statuses count as requested; cancelled, null and any other status
            // fall into neither list, though such orders still count toward Orders in the metric
            // row.
            val requestedPurchases = purchases.value.filter { it.status in listOf("requested", "verified", "pending", "processing", "packing", "shipped") }
            val receivedPurchases = purchases.value.filter { it.status == "completed" || it.status == "delivered" }
            item {
                // A missing wallet shows 0 for both coin kinds; Orders counts every purchase
                // whatever its status.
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
                    // Order Gift is the first chip and the starting value of orderFilter, and the
                    // else branch below serves it.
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

            // Requested and Received list orders, Baharse Shop lists products, and every other
            // value, Order Gift included, lists market items.
            when (orderFilter.value) {
                "Requested" -> {
                    if (requestedPurchases.isEmpty()) {
                        item {
                            ComposableSingletonsCommunityFragment.lambda_noRequestedOrdersEmptyState(this)
                        }
                    } else {
                        items(
                            count = requestedPurchases.size,
                            key = null,
                            contentType = CommunityContentType(CommunityNullContentType, requestedPurchases),
                            itemContent = { OrderItemContent(requestedPurchases)(this, it) }
                        )
                    }
                }
                "Received" -> {
                    if (receivedPurchases.isEmpty()) {
                        item {
                            ComposableSingletonsCommunityFragment.lambda_noReceivedOrdersEmptyState(this)
                        }
                    } else {
                        items(
                            count = receivedPurchases.size,
                            key = null,
                            contentType = CommunityContentType(CommunityNullContentType, receivedPurchases),
                            itemContent = { OrderItemContent(receivedPurchases)(this, it) }
                        )
                    }
                }
                "Baharse Shop" -> {
                    // Categories keep first-seen order and drop null, so products with categories
                    // tea, null, tea, herbs give chips All, tea, herbs; a product with no category
                    // shows only under All.
                    val categories = listOf("All") + products.value.mapNotNull { it.category }.distinct()
                    // The chip row appears whenever there are products, even when none has a
                    // category and All is the only chip.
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
                    // This match is exact and case-sensitive. productFilter keeps its value across
                    // reloads, so if the chosen category disappears the list is empty and the
                    // coming-soon state shows until another chip is picked.
                    val filteredProducts = products.value.filter { productFilter.value == "All" || it.category == productFilter.value }
                    if (filteredProducts.isEmpty()) {
                        item {
                            ComposableSingletonsCommunityFragment.lambda_productsComingSoonEmptyState(this)
                        }
                    } else {
                        // The builder takes the scope, the saved location, the banner and the
                        // order filter, then the data states in loadData's order; some share a
                        // type, as message and error do, so swapping two of them would still
                        // compile.
                        items(
                            count = filteredProducts.size,
                            key = null,
                            contentType = CommunityContentType(CommunityNullContentType, filteredProducts),
                            itemContent = { ProductItemContent(filteredProducts, coroutineScope, savedLatitude, savedLongitude, message, orderFilter, loading, error, posts, marketItems, inventory, purchases, products, progress, currentUser, dailyQuizzes, events)(this, it) }
                        )
                    }
                }
                else -> {
                    // Baaarse Market Listed Items
                    val categories = listOf("All") + marketItems.value.map { communityMarketCategoryLabel(it.category) }
                        .distinctBy { it.lowercase() }
                        .sortedBy { it }

                    // Labels are deduplicated ignoring case, keeping the first spelling, and
                    // sorted before All is put in front, so All stays first: categories snacks,
                    // Snacks and null give All, General, Snacks. The filter also compares labels
                    // ignoring case, so either spelling selects the same items.
                    val filteredItems = marketItems.value.filter {
                        marketFilter.value == "All" ||
                            communityMarketCategoryLabel(it.category).equals(marketFilter.value, ignoreCase = true)
                    }

                    // The list always holds All, so a size above one means there is at least one
                    // listing and the chip row is worth showing.
                    if (categories.size > 1) {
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
                                        selected = marketFilter.value.equals(cat, ignoreCase = true),
                                        onClick = { marketFilter.value = cat },
                                        label = { Text(cat) }
                                    )
                                }
                            }
                        }
                    }

                    // No listings at all and no listings for the chosen chip get different empty
                    // states; marketFilter can keep a value from before a reload that now matches
                    // nothing.
                    if (marketItems.value.isEmpty()) {
                        item {
                            ComposableSingletonsCommunityFragment.lambda_marketEmptyState(this)
                        }
                    } else if (filteredItems.isEmpty()) {
                        item {
                            ComposableSingletonsCommunityFragment.lambda_noProductsFoundEmptyState(this)
                        }
                    } else {
                        // Same positional argument order as the product builder above.
                        items(
                            count = filteredItems.size,
                            key = null,
                            contentType = CommunityContentType(CommunityNullContentType, filteredItems),
                            itemContent = { MarketItemContent(filteredItems, coroutineScope, savedLatitude, savedLongitude, message, orderFilter, loading, error, posts, marketItems, inventory, purchases, products, progress, currentUser, dailyQuizzes, events)(this, it) }
                        )
                    }
                }
            }

            // The inventory card is added after whatever the order filter shows, so it appears
            // under every Market view.
            item {
                val text = if (inventory.value.isEmpty()) {
                    "You don't own any items yet. Visit the market items list above to redeem rewards."
                } else {
                    // One bullet line per entry: an item named Tea with quantity 2 becomes "• Tea
                    // (Quantity: 2)".
                    inventory.value.joinToString("\n") { "• ${it.itemName} (Quantity: ${it.quantity})" }
                }
                InfoCard("🎒 Your Inventory Box", text, accent = Color(0xFF3B82F6))
            }
        }

        if (selectedTab.value == "Events") {
            // Events of type daily, in any case, are left out of both the list and the counts.
            val displayEvents = events.value.filter { !it.eventType.equals("daily", ignoreCase = true) }
            val workshops = displayEvents.count { it.eventType.contains("Workshop", ignoreCase = true) }
            // Both counts use case-insensitive substring checks, so one event can count as both a
            // workshop and a tournament, and one matching neither counts only under Events: types
            // Workshop, weekly challenge, Daily and meetup give Events 3, Workshops 1, Tournaments
            // 1.
            val tournaments = displayEvents.count { it.eventType.contains("Tournament", ignoreCase = true) || it.eventType.contains("weekly", ignoreCase = true) }
            item {
                MetricRow(listOf("Events" to displayEvents.size.toString(), "Workshops" to workshops.toString(), "Tournaments" to tournaments.toString()))
            }
            if (displayEvents.isEmpty()) {
                item {
                    ComposableSingletonsCommunityFragment.lambda_noEventsEmptyState(this)
                }
            } else {
                // The event builder takes currentUser right after the list, before fragment and
                // scope, and takes no order filter; from loading on, the data states follow
                // loadData's order without the user.
                items(
                    count = displayEvents.size,
                    key = null,
                    contentType = CommunityContentType(CommunityNullContentType, displayEvents),
                    itemContent = { CommunityEventItem(displayEvents, currentUser, fragment, coroutineScope, savedLatitude, savedLongitude, message, loading, error, posts, marketItems, inventory, purchases, products, progress, dailyQuizzes, events)(this, it) }
                )
            }
        }
    }

    // Small helpers that read and write the Compose state holders used by the fragment's screen.
    companion object {
        /**
         * Takes the text first and the state second, then forwards to setOrderFilter in the reverse order.
         * The other ...With wrappers below follow the same pattern.
         */
        private fun setOrderFilterWith(s: String, state: MutableState<String>) = setOrderFilter(state, s)

        private fun setOrderFilter(state: MutableState<String>, s: String) {
            state.value = s
        }

        private fun setSelectedFeedFilterWith(s: String, state: MutableState<String>) = setSelectedFeedFilter(state, s)

        /**
         * Internal, unlike most setters here, so other code in the module can change the feed
         * filter.
         */
        internal fun setSelectedFeedFilter(state: MutableState<String>, s: String) {
            state.value = s
        }

        private fun setProductFilterWith(s: String, state: MutableState<String>) = setProductFilter(state, s)

        private fun setMarketFilterWith(s: String, state: MutableState<String>) = setMarketFilter(state, s)

        private fun setPostTopicWith(s: String, state: MutableState<String>) = setPostTopic(state, s)

        private fun setSelectedTab(state: MutableState<String>, s: String) {
            state.value = s
        }

        private fun setEvents(state: MutableState<List<NetworkEvent>>, list: List<NetworkEvent>) {
            state.value = list
        }

        private fun setDailyQuizzes(state: MutableState<List<DailyQuizStatus>>, list: List<DailyQuizStatus>) {
            state.value = list
        }

        private fun setCurrentUser(state: MutableState<AuthUser?>, user: AuthUser?) {
            state.value = user
        }

        /**
         * Also internal, so the post list can be replaced from outside this class.
         */
        internal fun setPosts(state: MutableState<List<CommunityPost>>, list: List<CommunityPost>) {
            state.value = list
        }

        internal fun setPostTitle(state: MutableState<String>, s: String) {
            state.value = s
        }

        internal fun setPostBody(state: MutableState<String>, s: String) {
            state.value = s
        }

        private fun setPostTopic(state: MutableState<String>, s: String) {
            state.value = s
        }

        private fun setMarketItems(state: MutableState<List<MarketItem>>, list: List<MarketItem>) {
            state.value = list
        }

        private fun setInventory(state: MutableState<List<InventoryItem>>, list: List<InventoryItem>) {
            state.value = list
        }

        private fun setMarketOrders(state: MutableState<List<MarketPurchase>>, list: List<MarketPurchase>) {
            state.value = list
        }

        private fun setWallet(state: MutableState<UserProgress?>, progress: UserProgress?) {
            state.value = progress
        }

        private fun setBaharseProducts(state: MutableState<List<BaharseProduct>>, list: List<BaharseProduct>) {
            state.value = list
        }

        private fun setProductFilter(state: MutableState<String>, s: String) {
            state.value = s
        }

        private fun setMarketFilter(state: MutableState<String>, s: String) {
            state.value = s
        }

        // Typed like its reader readErrorMessage: the error is null when there is none.
        private fun setErrorMessage(state: MutableState<String?>, s: String?) {
            state.value = s
        }

        // Typed like its reader readFeedbackMessage: the feedback banner is null when dismissed.
        internal fun setFeedbackMessage(state: MutableState<String?>, s: String) {
            // The parameter is non-null, so this can only show a banner; it is cleared by writing
            // null to the state directly, as the Dismiss link does.
            state.value = s
        }

        private fun readSelectedTab(state: MutableState<String>) = state.value

        private fun readSelectedFeedFilter(state: MutableState<String>) = state.value

        private fun readEvents(state: MutableState<List<NetworkEvent>>) = state.value

        private fun readDailyQuizzes(state: MutableState<List<DailyQuizStatus>>) = state.value

        internal fun readCurrentUser(state: MutableState<AuthUser?>) = state.value

        internal fun readPosts(state: MutableState<List<CommunityPost>>) = state.value

        private fun readOrderFilter(state: MutableState<String>) = state.value

        internal fun readPostTitle(state: MutableState<String>) = state.value

        internal fun readPostBody(state: MutableState<String>) = state.value

        internal fun readPostTopic(state: MutableState<String>) = state.value

        internal fun readPostAllowComments(state: MutableState<Boolean>) = state.value

        internal fun setPostAllowComments(state: MutableState<Boolean>, value: Boolean) {
            state.value = value
        }

        private fun readShowCreateDialog(state: MutableState<Boolean>) = state.value

        /**
         * Internal, so the create dialog can be opened or closed from outside this class.
         */
        internal fun setShowCreateDialog(state: MutableState<Boolean>, value: Boolean) {
            state.value = value
        }

        private fun readMarketItems(state: MutableState<List<MarketItem>>) = state.value

        private fun readInventory(state: MutableState<List<InventoryItem>>) = state.value

        private fun readMarketOrders(state: MutableState<List<MarketPurchase>>) = state.value

        private fun readWallet(state: MutableState<UserProgress?>) = state.value

        private fun readBaharseProducts(state: MutableState<List<BaharseProduct>>) = state.value

        private fun readProductFilter(state: MutableState<String>) = state.value

        private fun readMarketFilter(state: MutableState<String>) = state.value

        private fun readLoading(state: MutableState<Boolean>) = state.value

        /**
         * Same write semantics as setPostAllowComments, but private to this fragment.
         */
        private fun setLoading(state: MutableState<Boolean>, value: Boolean) {
            state.value = value
        }

        private fun readErrorMessage(state: MutableState<String?>) = state.value

        private fun readFeedbackMessage(state: MutableState<String?>) = state.value

        // Loads every community data set in parallel and stores each result in its state,
        // falling back to empty values when the load fails.
        internal suspend fun loadData(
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
            eventsList: MutableState<List<NetworkEvent>>
        ) {
            // The flag goes up and the old error is cleared before any request starts, so a new
            // load does not go on showing the previous failure while it runs.
            setLoading(loading, true)
            setErrorMessage(error, null)

            try {
                // coroutineScope waits for every child; if one request throws, the others are
                // cancelled and the exception leaves this block for the catch below.
                coroutineScope {
                    // All nine requests start before any await, so they run at the same time; the
                    // write order below has no effect on when they start.
                    val feedReq = async { loadCommunityPosts() }
                    val marketReq = async { marketReq() }
                    val inventoryReq = async { inventoryReq() }
                    val marketOrdersReq = async { marketOrdersReq() }
                    val baharseReq = async { loadBaharseProducts(savedLatitude, savedLongitude) }
                    val walletReq = async { progressReq() }
                    val meReq = async { meReq() }
                    val eventsReq = async { loadEvents() }
                    val dailyQuizzesReq = async { loadDailyQuizzes() }

                    // The awaits run in a fixed order, so each state is written once its own
                    // result and every earlier one are in; a later failure can come after some
                    // states are written, and the catch then resets them.
                    setPosts(posts, feedReq.await())
                    setMarketItems(marketItems, marketReq.await())
                    setInventory(inventory, inventoryReq.await())
                    setMarketOrders(marketOrders, marketOrdersReq.await())
                    setBaharseProducts(baharseProducts, baharseReq.await())
                    setWallet(wallet, walletReq.await())
                    setCurrentUser(me, meReq.await())
                    setDailyQuizzes(dailyQuizzes, dailyQuizzesReq.await())
                    setEvents(eventsList, eventsReq.await())
                }
            } catch (e: CancellationException) {
                // Cancellation, such as the effect restarting on a tab switch, passes through
                // unchanged, so a cancelled load neither shows the error nor clears data.
                throw e
            } catch (e: Exception) {
                // Any other exception replaces all nine data sets with empty lists or null, so no
                // partial result stays on screen next to the error.
                setErrorMessage(error, "Community data could not be loaded. Please check your connection and try again.")
                setPosts(posts, emptyList())
                setMarketItems(marketItems, emptyList())
                setInventory(inventory, emptyList())
                setMarketOrders(marketOrders, emptyList())
                setBaharseProducts(baharseProducts, emptyList())
                setWallet(wallet, null)
                // A null user also hides the admin-only Create button on the Feed tab.
                setCurrentUser(me, null)
                setDailyQuizzes(dailyQuizzes, emptyList())
                setEvents(eventsList, emptyList())
            } finally {
                // Runs on success, failure and cancellation; the loading flag is cleared unless this
                // load was cancelled, since a newer load then owns it.
                if (currentCoroutineContext().isActive) setLoading(loading, false)
            }
        }
    }
}
