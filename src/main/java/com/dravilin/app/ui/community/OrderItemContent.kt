/*
 * Renders one market order as an InfoCard inside a lazy list, looking the purchase up by index in
 * the captured items list. The card title is the item name, and the body stacks status, route,
 * delivery and cost on separate lines.
 */
package com.dravilin.app.ui.community

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dravilin.app.network.models.MarketPurchase
import com.dravilin.app.ui.common.InfoCard
import com.dravilin.app.ui.common.dravilinGreen
import com.dravilin.app.ui.common.safeText

class OrderItemContent(
	private val items: List<*>
) {
    /**
     * Each index passed in must point at a MarketPurchase in items, or the cast throws.
     */
    @Composable
    operator fun invoke(item: LazyItemScope, index: Int) {
        (items[index] as MarketPurchase).let { purchase ->
            InfoCard(
                title = safeText(purchase.item?.name, "Market item"),
                body = buildString {
                    // The three helper texts each take one line, joined by the appended newlines.
                    append(communityMarketStatusLabel(purchase.status))
                    append("\n")
                    append(communityMarketRouteText(purchase))
                    append("\n")
                    append(communityMarketDeliveryText(purchase))
                    append("\n")
                    // For example, totalCost 50 and a currency text of gold render as Cost: 50
                    // gold coins.
                    append("Cost: ")
                    append(purchase.totalCost)
                    append(" ")
                    append(safeText(purchase.currencyType, "coin"))
                    append(" coins")
                },
                accent = dravilinGreen
            )
        }
    }
}
