/*
 * Holds one product record that Gson maps to and from JSON, with each property bound to a
 * same-named key through SerializedName, covering price, stock, rating, coin cost and optional
 * location.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * Only id and name lack defaults; numbers default to zero, flags to false, coinType to "blue", and
 * the other text and coordinate fields to null.
 */
data class BaharseProduct(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("description") val description: String? = null,
    @SerializedName("price") val price: Double = 0.0,
    @SerializedName("oldPrice") val oldPrice: Double = 0.0,
    @SerializedName("currency") val currency: String? = null,
    @SerializedName("image") val image: String? = null,
    @SerializedName("category") val category: String? = null,
    @SerializedName("store") val store: String? = null,
    @SerializedName("inStock") val inStock: Boolean = false,
    @SerializedName("stockCount") val stockCount: Int = 0,
    @SerializedName("rating") val rating: Double = 0.0,
    @SerializedName("vendorPlan") val vendorPlan: String? = null,
    @SerializedName("isOpen") val isOpen: Boolean = false,
    @SerializedName("coinCost") val coinCost: Int = 0,
    @SerializedName("coinType") val coinType: String = "blue",
    @SerializedName("latitude") val latitude: Double? = null,
    @SerializedName("longitude") val longitude: Double? = null,
    @SerializedName("distanceKm") val distanceKm: Double? = null
)
