/*
 * Holds one market purchase as Gson reads it from JSON: the amount and currency paid, the order's
 * status, its fulfillment through an outside provider, and delivery and verification progress,
 * with the purchased item optionally nested.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor that Gson can
 * call; keys absent from the JSON then keep these defaults, such as quantity 1 and totalCost 0.
 * Timestamps stay unparsed strings.
 */
data class MarketPurchase(
    @SerializedName("id") val id: String? = null,
    @SerializedName("itemId") val itemId: String? = null,
    @SerializedName("quantity") val quantity: Int = 1,
    @SerializedName("totalCost") val totalCost: Int = 0,
    @SerializedName("currencyType") val currencyType: String? = null,
    @SerializedName("status") val status: String? = null,
    @SerializedName("fulfillmentChannel") val fulfillmentChannel: String? = null,
    @SerializedName("providerName") val providerName: String? = null,
    @SerializedName("providerProductId") val providerProductId: String? = null,
    @SerializedName("providerOrderId") val providerOrderId: String? = null,
    @SerializedName("trackingUrl") val trackingUrl: String? = null,
    @SerializedName("deliveryPartner") val deliveryPartner: String? = null,
    @SerializedName("fulfillmentNotes") val fulfillmentNotes: String? = null,
    @SerializedName("notes") val notes: String? = null,
    @SerializedName("estimatedDeliveryAt") val estimatedDeliveryAt: String? = null,
    @SerializedName("deliveredAt") val deliveredAt: String? = null,
    @SerializedName("verifiedAt") val verifiedAt: String? = null,
    @SerializedName("verificationNote") val verificationNote: String? = null,
    @SerializedName("purchasedAt") val purchasedAt: String? = null,
    @SerializedName("item") val item: MarketItem? = null,
)
