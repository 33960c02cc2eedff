/*
 * Renders one market purchase from a list as an info card, working directly against the Composer.
 * It builds a dirty bit mask recording whether the item scope and the index changed, and skips to
 * the group end when nothing requires a redraw. Otherwise it stacks the status label, route,
 * delivery text and cost through community helper functions.
 */
package com.dravilin.app.ui.community

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color
import com.dravilin.app.network.models.MarketPurchase
import com.dravilin.app.ui.common.InfoCard
import com.dravilin.app.ui.common.safeText
import kotlin.jvm.functions.Function4

class CommunityOrderItem(
    private val items: List<MarketPurchase>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        // Skips the item when neither the item scope nor the index changed
        var dirty = changed
        // Item scope flags: 4 means changed and 2 means unchanged. Index flags: 32 means changed
        // and 16 means unchanged.
        if ((changed and 6) == 0) {
            dirty = changed or (if (composer.changed(itemScope)) 4 else 2)
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // The body is skipped only when the masked bits equal 146, which is 128 plus 16 plus 2.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            val order = items.get(index)
            // The replace group wraps the whole card, and its end call below must stay paired with
            // it.
            composer.startReplaceGroup(-166809535)
            InfoCard(
                title = safeText(order.item?.name, "Market item"),
                body =
                    "${communityMarketStatusLabel(order.status)}\n" +
                        communityMarketRouteText(order) + "\n" +
                        communityMarketDeliveryText(order) + "\n" +
                        "Cost: ${order.totalCost} ${safeText(order.currencyType, "coin")} coins",
                iconTint = Color(0xFFF59E0B),
                composer,
                3072,
                20,
            )
            composer.endReplaceGroup()
        } else {
            composer.skipToGroupEnd()
        }
    }
}
