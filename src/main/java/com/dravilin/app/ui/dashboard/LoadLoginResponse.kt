/*
 * Records a daily login and returns the raw Response for callers to inspect.
 */
package com.dravilin.app.ui.dashboard

import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.DailyLoginResponse
import retrofit2.Response

internal suspend fun loadLoginResponse(): Response<DailyLoginResponse> {
    return RetrofitClient.eqApi.recordDailyLogin()
}
