/*
 * Holds a purchase result parsed by Gson, where the purchase, inventory item and wallet may each
 * be null.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

data class PurchaseResponse(
    @SerializedName("purchase") val purchase: MarketPurchase? = null,
    @SerializedName("inventoryItem") val inventoryItem: InventoryItem? = null,
    @SerializedName("wallet") val wallet: UserProgress? = null
)
