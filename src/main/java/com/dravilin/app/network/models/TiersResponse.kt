/*
 * Wraps the JSON tiers array as Tier objects, empty when absent.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

data class TiersResponse(
    @SerializedName("tiers") val tiers: List<Tier> = emptyList()
)
