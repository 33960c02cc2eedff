/*
 * Reports whether today's checkup is completed and carries its UserCheckup, null when absent.
 */
package com.dravilin.app.network.models

import com.google.gson.annotations.SerializedName

data class TodayCheckupResponse(
    @SerializedName("completed") val completed: Boolean = false,
    @SerializedName("checkup") val checkup: UserCheckup? = null
)
