package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

// ══════════════════════════════════════════════════════════════════════════
// GREEN COIN Models
// ══════════════════════════════════════════════════════════════════════════

data class HealthCoinsPurchaseResponse(
    @SerializedName("message")     val message: String? = null,
    @SerializedName("greenCoins")   val greenCoins: Int = 0,
    @SerializedName("maxGreenCoins")  val maxGreenCoins: Int = 0,
    @SerializedName("yellowCoins") val yellowCoins: Int = 0
)
