/*
 * Renders one entry of a lazy list by casting the entry at index to MarketItem and placing it
 * inside a rounded, bordered, full-width card. Everything else it receives, namely the coroutine
 * scope, the fragment and the message, loading, items, inventory, orders, wallet and error state
 * holders, goes unchanged to MarketItemCardContent. The function itself reads and writes none of
 * these holders.
 */
package com.dravilin.app.ui.market

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dravilin.app.network.models.MarketItem
import com.dravilin.app.ui.common.dravilinBorder
import com.dravilin.app.ui.common.dravilinCardBg

import kotlinx.coroutines.CoroutineScope

// One row of the market list: a full-width bordered card holding the item's details
@Composable
fun LazyItemScope.MarketItemContent(
    items: List<*>,
    index: Int,
    coroutineScope: CoroutineScope,
    fragment: MarketFragment,
    messageState: MutableState<*>,
    loadingState: MutableState<*>,
    marketItemsState: MutableState<*>,
    inventoryState: MutableState<*>,
    ordersState: MutableState<*>,
    walletState: MutableState<*>,
    errorState: MutableState<*>,
) {
    // index must be within the bounds of items, and the entry at it must be a MarketItem, or the
    // cast throws.
    val item = items[index] as MarketItem
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = dravilinCardBg),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
        border = BorderStroke(1.dp, dravilinBorder),
    ) {
        // The state holders are star-projected, so they are passed through here without being read
        // or written.
        MarketItemCardContent(
            item,
            coroutineScope,
            fragment,
            messageState,
            loadingState,
            marketItemsState,
            inventoryState,
            ordersState,
            walletState,
            errorState,
        )
    }
}
