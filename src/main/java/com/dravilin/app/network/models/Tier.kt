/*
 * Pairs a tier name with min and max integer bounds from JSON.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

data class Tier(
    @SerializedName("name") val name: String? = null,
    @SerializedName("min") val min: Int = 0,
    @SerializedName("max") val max: Int = 0
)
