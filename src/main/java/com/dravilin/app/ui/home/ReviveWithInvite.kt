/*
 * Revives the Devil Streak with an invite referral through streakRevive. On success it reloads
 * devilStatus through loadDevilStatus. A refusal or a thrown exception only updates statusMessage.
 */
package com.dravilin.app.ui.home

import androidx.compose.runtime.MutableState
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.DevilJourneyStatus

suspend fun reviveWithInvite(
    statusMessage: MutableState<String>,
    isLoading: MutableState<Boolean>,
    devilStatus: MutableState<DevilJourneyStatus?>
) {
    try {
        // The only difference from the coins revive is the "invite" type value, which the backend
        // uses to choose the mode.
        val response = RetrofitClient.eqApi.streakRevive(mapOf("type" to "invite"))
        if (response.isSuccessful) {
            statusMessage.value = "Devil Streak revived using referral!"
            loadDevilStatus(isLoading, statusMessage, devilStatus)
        } else {
            statusMessage.value = "No unclaimed invite referral found."
        }
    } catch (e: Exception) {
        statusMessage.value = "Error connecting to backend."
    }
}
