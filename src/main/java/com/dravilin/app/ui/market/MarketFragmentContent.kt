/*
 * Fixed texts for the market screen: two empty-state cards, one for no items at all and one for a
 * category with no products, plus a Buy label.
 */
package com.dravilin.app.ui.market

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.dravilin.app.ui.common.EmptyState

@Composable
fun LazyItemScope.MarketNoItems() {
    EmptyState("No market items", "Admin-created rewards will appear here.")
}

@Composable
fun LazyItemScope.MarketNoProducts() {
    EmptyState("No products found", "No admin-created rewards are available in this category.")
}

/**
 * As a RowScope extension, it can be called only inside Row-scoped content, such as a Material
 * button's content lambda.
 */
@Composable
fun RowScope.MarketBuyLabel() {
    Text("Buy")
}
