/*
 * Fetches today's check-up status; the result is null when the response carries no body.
 */
package com.dravilin.app.ui.checkup

import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.TodayCheckupResponse

internal suspend fun fetchTodayCheckup(): TodayCheckupResponse? {
    return RetrofitClient.eqApi.getTodayCheckup().body()
}
