package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

/**
 * Missing lists read as empty. Winners and contenders share one shape, WeeklyScholarWinner.
 */
data class WeeklyScholarsResponse(
    @SerializedName("winners") val winners: List<WeeklyScholarWinner> = emptyList(),
    @SerializedName("contenders") val contenders: List<WeeklyScholarWinner> = emptyList()
)
