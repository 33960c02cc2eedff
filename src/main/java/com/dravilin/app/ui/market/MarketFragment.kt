package com.dravilin.app.ui.market

import com.dravilin.app.network.models.MarketPurchase
import com.dravilin.app.ui.common.safeText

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
 * "delivered" and "completed" share one text; any unlisted status, including null, takes the
 * estimate branch.
 */
private fun marketDeliveryText(order: MarketPurchase): String = when (order.status) {
    "delivered", "completed" -> {
        // Only the first 10 characters are shown; a blank value falls back as if null.
        order.deliveredAt?.takeIf { it.isNotBlank() }?.let { "Delivered: ${it.take(10)}" }
            ?: "Delivered to inventory"
    }
    "pending" -> "Pending Reason: ${order.notes ?: order.fulfillmentNotes ?: "Address or fulfillment details pending"}"
    "cancelled" -> "Cancelled and refunded"
    else -> order.estimatedDeliveryAt?.takeIf { it.isNotBlank() }?.let { "Estimated delivery: ${it.take(10)}" }
        ?: "Delivery estimate pending"
}

private fun marketRouteText(order: MarketPurchase): String {
    // A missing channel reads as "manual"; the provider name wins over the delivery partner.
    val channel = order.fulfillmentChannel ?: "manual"
    val partner = order.providerName ?: order.deliveryPartner
    // A null or blank partner gives just "Fulfillment: manual", with no trailing dash.
    return if (partner.isNullOrBlank()) "Fulfillment: $channel" else "Fulfillment: $channel - $partner"
}

/**
 * Trims and capitalises the first letter, so " shoes " becomes "Shoes"; null or blank gives
 * "General".
 */
private fun marketItemCategoryLabel(category: String?): String =
    category?.trim()?.takeIf { it.isNotEmpty() }
        ?.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } ?: "General"
