/*
 * Submits the collected answers, stores the returned result and then refreshes today's status and
 * history through the passed state holders. On success it clears the error, sends the updated
 * progress to the main activity's toolbar and may show an XP dialog. A failed response records a
 * message taken from its error body. Any exception replaces the error with a generic connection
 * message.
 */
package com.dravilin.app.ui.checkup

import androidx.appcompat.app.AlertDialog
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.platform.ComposeView
import com.dravilin.app.MainActivity
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.CheckupResult
import com.dravilin.app.network.models.CheckupSubmission
import com.dravilin.app.network.models.TodayCheckupResponse
import com.dravilin.app.network.models.UserCheckup
import org.json.JSONObject

internal suspend fun MentalHealthFragment.sendCheckup(
    answers: SnapshotStateMap<String, Int>,
    view: ComposeView,
    resultState: MutableState<CheckupResult?>,
    errorState: MutableState<String?>,
    todayState: MutableState<TodayCheckupResponse?>,
    historyState: MutableState<List<UserCheckup>>
) {
    try {
        // toMap makes a copy, so later UI edits to the answers don't change what was submitted.
        val checkupSubmission = CheckupSubmission(
            answers = answers.toMap()
        )
        val response = RetrofitClient.eqApi.submitCheckup(checkupSubmission)
        if (response.isSuccessful && response.body() != null) {
            val checkupResult = response.body()!!
            resultState.value = checkupResult
            errorState.value = null

            // Sync updated progress to toolbar
            if (activity is MainActivity) {
                (activity as MainActivity).syncToolbarWallet(checkupResult.updatedProgress)
            }

            // Show quick reward notification if fragment is active
            if (isAdded && view.context != null && checkupResult.xpEarned > 0) {
                AlertDialog.Builder(requireContext())
                    .setTitle("Rewards Earned! 🎉")
                    .setMessage("You won ${checkupResult.xpEarned} XP!")
                    .setPositiveButton("Awesome", null)
                    .show()
            }
        } else {
            val errorStr = response.errorBody()?.string()
            // The "message" field of a JSON error body is used; if the body is empty or holds no
            // such field, the HTTP reason text is used instead. For example, {"message":"Already
            // submitted"} gives "Checkup submission failed: Already submitted".
            val parsed = if (!errorStr.isNullOrEmpty()) {
                try { JSONObject(errorStr).getString("message") } catch (e: Exception) { response.message() }
            } else response.message()
            errorState.value = "Checkup submission failed: $parsed"
        }
        // Reload today and history after submission
        loadCheckupState(todayState, historyState, errorState)
    } catch (e: Exception) {
        // This is also reached if the reload throws after a success, so a stored result can sit
        // alongside this message.
        errorState.value = "The checkup could not be submitted. Please check your connection and try again."
    }
}
