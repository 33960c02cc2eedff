/*
 * Sends an account-deletion request and reports the outcome through the profile message, with a
 * flag raised while the request is running.
 */
package com.dravilin.app.ui.dashboard

import androidx.compose.runtime.MutableState
import com.dravilin.app.network.RetrofitClient

internal suspend fun submitAccountDeletionRequest(
    deletionRequesting: MutableState<Boolean>,
    profileMessage: MutableState<String?>,
    showDeletionDialog: MutableState<Boolean>
) {
    setDeletionRequesting(deletionRequesting, true)
    // Clears any earlier message so that an old result is not shown while waiting.
    setProfileMessage(profileMessage, null)
    try {
        val response = RetrofitClient.eqApi.requestAccountDeletion()
        // Only a successful response closes the dialog, and a message from the server takes
        // priority over the default text.
        if (response.isSuccessful) {
            setProfileMessage(profileMessage, response.body()?.message
                ?: "Your account deletion request has been submitted.")
            setShowDeletionDialog(showDeletionDialog, false)
        } else {
            setProfileMessage(profileMessage, "Could not submit the deletion request. Please try again.")
        }
    } catch (_: Exception) {
        setProfileMessage(profileMessage, "Could not submit the deletion request. Check your connection and try again.")
    } finally {
        // This runs after success, an error response or an exception, so the in-flight flag is
        // always cleared.
        setDeletionRequesting(deletionRequesting, false)
    }
}
