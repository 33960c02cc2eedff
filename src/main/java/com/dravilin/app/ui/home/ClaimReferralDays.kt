/*
 * Claims referral catch-up days through a suspend backend call and writes the outcome into the
 * caller's statusMessage state. isLoading and devilStatus are only passed on to loadDevilStatus
 * after a successful claim.
 */
package com.dravilin.app.ui.home

import androidx.compose.runtime.MutableState
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.DevilJourneyStatus

suspend fun claimReferralDays(
    statusMessage: MutableState<String>,
    isLoading: MutableState<Boolean>,
    devilStatus: MutableState<DevilJourneyStatus?>
) {
    try {
        val response = RetrofitClient.eqApi.referralClaim()
        if (response.isSuccessful) {
            statusMessage.value = "Claimed catch-up days successfully!"
            loadDevilStatus(isLoading, statusMessage, devilStatus)
        } else {
            // Every non-success response gets this one message, whatever the server's reason.
            statusMessage.value = "No referrals available to claim."
        }
    } catch (e: Exception) {
        statusMessage.value = "Error connecting to backend."
    }
}
