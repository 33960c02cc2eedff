package com.dravilin.app.ui.community

import com.dravilin.app.network.models.MarketPurchase
import com.dravilin.app.ui.common.safeText

/** Maps a raw marketplace order status to a plain-language label. */
private fun communityMarketStatusLabel(status: String?): String = when (status) {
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
private fun communityMarketDeliveryText(order: MarketPurchase): String {
    return when (order.status) {
        "pending" -> {
            // notes wins over fulfillmentNotes, and the fixed text is used only when both are
            // null; blank strings are not skipped.
            val reason = order.notes ?: order.fulfillmentNotes ?: "Address or fulfillment details pending"
            "Pending Reason: $reason"
        }
        "delivered", "completed" -> {
            val d = order.deliveredAt
            // Only the first ten characters of the stored value are shown, and shorter values
            // appear whole.
            if (d.isNullOrBlank()) "Delivered to inventory" else "Delivered: ${d.take(10)}"
        }
        "cancelled" -> "Cancelled and refunded"
        else -> {
            val eta = order.estimatedDeliveryAt
            if (eta.isNullOrBlank()) "Delivery estimate pending" else "Estimated delivery: ${eta.take(10)}"
        }
    }
}

/** Human-readable fulfillment route description. */
private fun communityMarketRouteText(order: MarketPurchase): String {
    val channel = safeText(order.fulfillmentChannel, "manual")
    // providerName is preferred, and deliveryPartner is used only when providerName is null.
    val provider = safeText(order.providerName ?: order.deliveryPartner, "")
    val ref = safeText(order.providerOrderId, "")
    // A reference wins over a provider-only line even if the provider is blank.
    return when {
        ref.isNotBlank() -> "Fulfillment: $channel - $provider - Ref $ref"
        provider.isNotBlank() -> "Fulfillment: $channel - $provider"
        else -> "Fulfillment: $channel"
    }
}

/** Title-cases a raw market-listing category string for display. */
private fun communityMarketCategoryLabel(category: String?): String {
    val raw = category?.trim().orEmpty()
    // Because of the trim, null, empty and whitespace-only categories all show "General".
    if (raw.isEmpty()) return "General"
    // Only the first character changes, so "books" becomes "Books" and the rest keeps its case.
    return raw.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
}
