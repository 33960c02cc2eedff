/*
 * Gson fills one inventory record from JSON, matching each serialized key to a property of the
 * same name.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so absent keys leave null strings and a zero quantity.
 */
data class InventoryItem(
    @SerializedName("id")         val id: String? = null,
    @SerializedName("userId")        val userId: String? = null,
    @SerializedName("itemId")         val itemId: String? = null,
    @SerializedName("itemName")       val itemName: String? = null,
    @SerializedName("itemType")       val itemType: String? = null,
    @SerializedName("quantity")          val quantity: Int = 0,
    @SerializedName("sourceType")     val sourceType: String? = null,
    @SerializedName("acquiredAt")      val acquiredAt: String? = null
)
