/*
 * Request body reporting a finished game's score for a mode, serialized by Gson under the
 * annotated names.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * Callers must supply modeId, gameType and score; rewardCurrencyType falls back to "yellow" and
 * metadata to null.
 */
data class GameResultRequest(
    @SerializedName("modeId") val modeId: String,
    @SerializedName("gameType") val gameType: String,
    @SerializedName("score") val score: Int,
    @SerializedName("rewardCurrencyType") val rewardCurrencyType: String? = "yellow",
    @SerializedName("metadata") val metadata: Map<String, Any>? = null
)
