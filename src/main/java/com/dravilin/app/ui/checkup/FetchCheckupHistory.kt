/*
 * Fetches the user's check-up history, or an empty list when the response carries no body.
 */
package com.dravilin.app.ui.checkup

import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.UserCheckup

internal suspend fun fetchCheckupHistory(): List<UserCheckup> {
    return RetrofitClient.eqApi.getCheckupHistory().body() ?: emptyList()
}
