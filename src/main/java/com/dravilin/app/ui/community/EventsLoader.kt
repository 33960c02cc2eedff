package com.dravilin.app.ui.community

import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.NetworkEvent

/**
 * Loads online events list. Returns an empty list if the response has no body.
 */
internal suspend fun loadEvents(): List<NetworkEvent> {
    // Exceptions reach the caller; only a missing body gives an empty list.
    val response = RetrofitClient.eqApi.getEvents()
    return response.body() ?: emptyList()
}
