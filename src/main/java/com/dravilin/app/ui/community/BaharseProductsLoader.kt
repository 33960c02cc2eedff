package com.dravilin.app.ui.community

import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.BaharseProduct

/**
 * Loads Baharse forecasts list. Fallbacks to an empty list if network error occurs.
 */
internal suspend fun loadBaharseProducts(lat: Double?, lon: Double?): List<BaharseProduct> {
    // An exception, a failed status or a null body all give an empty list.
    return try {
        val response = RetrofitClient.eqApi.getBaharseProducts(lat, lon)
        response.body() ?: emptyList()
    } catch (e: Exception) {
        emptyList()
    }
}
