package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/** Request body for buying a product with the given coin type. */
data class PurchaseBaharseRequest(
    @SerializedName("productId") val productId: Int,
    @SerializedName("coinType") val coinType: String = "blue"
)
