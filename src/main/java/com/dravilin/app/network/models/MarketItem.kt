package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Gson uses the no-arg constructor and absent keys keep these
 * values. name and currencyType are non-null because some screens use them directly; an empty
 * name still gets safeText's fallback, which also replaces blank text. Two price sets exist:
 * displayCost/cost in priceCurrency, and thirdPartyPrice in currencyType.
 */
data class MarketItem(
    @SerializedName("id") val id: String? = null,
    @SerializedName("name") val name: String = "",
    @SerializedName("description") val description: String? = null,
    @SerializedName("category") val category: String? = null,
    @SerializedName("imagePath") val imagePath: String? = null,
    @SerializedName("priceCurrency") val priceCurrency: String? = null,
    @SerializedName("displayCost") val displayCost: Int? = null,
    @SerializedName("cost") val cost: Int = 0,
    @SerializedName("stock") val stock: Int = 0,
    @SerializedName("currencyType") val currencyType: String = "",
    @SerializedName("thirdPartyPrice") val thirdPartyPrice: Int = 0,
    @SerializedName("requiresParentApproval") val requiresParentApproval: Boolean = false,
    @SerializedName("targetRole") val targetRole: String? = null,
    @SerializedName("availabilityType") val availabilityType: String? = null
)
