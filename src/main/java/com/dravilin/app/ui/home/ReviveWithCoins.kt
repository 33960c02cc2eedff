/*
 * Revives the Devil Streak by paying with coins through streakRevive. On success it sets a message
 * and refreshes devilStatus through loadDevilStatus. Failures only change statusMessage.
 */
package com.dravilin.app.ui.home

import androidx.compose.runtime.MutableState
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.DevilJourneyStatus

suspend fun reviveWithCoins(
    statusMessage: MutableState<String>,
    isLoading: MutableState<Boolean>,
    devilStatus: MutableState<DevilJourneyStatus?>
) {
    try {
        // The map body picks the revive mode. reviveWithInvite calls this same endpoint with
        // "invite" instead.
        val response = RetrofitClient.eqApi.streakRevive(mapOf("type" to "coins"))
        if (response.isSuccessful) {
            statusMessage.value = "Devil Streak revived successfully!"
            loadDevilStatus(isLoading, statusMessage, devilStatus)
        } else {
            statusMessage.value = "Failed to revive. Do you have 5,000 Yellow Coins?"
        }
    } catch (e: Exception) {
        statusMessage.value = "Error connecting to backend."
    }
}
