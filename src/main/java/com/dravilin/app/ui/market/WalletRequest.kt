/*
 * Fetches the progress used for coin balances, and returns null when the response has no body.
 */
package com.dravilin.app.ui.market

import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.UserProgress

internal suspend fun loadWallet(): UserProgress? {
    val response = RetrofitClient.eqApi.getMyProgress()
    return response.body()
}
