/*
 * Submits a morality gate request, keeps the shared Compose states in step with the call, and
 * reports the result in an AlertDialog. submittingGate is raised before the call and lowered, with
 * selectedSkillForGate cleared, whether the reply succeeds, fails or the call throws. Only a
 * successful reply with a body reloads the Gurukul data through loadGurukul; other replies show
 * the server's message and exceptions show a generic one. Dialogs appear only while the fragment
 * is attached and the view has a context.
 */
package com.dravilin.app.ui.gurukul

import androidx.appcompat.app.AlertDialog
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ComposeView

import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.GurukulProfile
import com.dravilin.app.network.models.MoralityGateRequest
import com.dravilin.app.network.models.SkillNode
import com.dravilin.app.network.models.WeeklyScholarsResponse

suspend fun sendMoralityGate(request: MoralityGateRequest, fragment: GurukulFragment, view: ComposeView, submittingGate: MutableState<Boolean>, selectedSkillForGate: MutableState<SkillNode?>, loading: MutableState<Boolean>, profile: MutableState<GurukulProfile?>, scholars: MutableState<WeeklyScholarsResponse?>, skills: MutableState<List<SkillNode>?>, error: MutableState<String?>
) {
    submittingGate.value = true
    try {
        val response = RetrofitClient.eqApi.submitMoralityGate(request)
        val body = response.body()
        submittingGate.value = false
        selectedSkillForGate.value = null

        if (response.isSuccessful && body != null) {
            val status = body.status
            val score = body.score
            // With no server message the text is built from status and score, so status "passed"
            // and score 80 give "Completed with status: passed (Score: 80)".
            val message = body.message ?: "Completed with status: $status (Score: $score)"
            if (fragment.isAdded && view.context != null) {
                AlertDialog.Builder(fragment.requireContext())
                    .setTitle(if (status == "passed") "Gate Passed! 🎉" else "Gate Result")
                    .setMessage("Your score: $score\n$message")
                    .setPositiveButton("OK", null)
                    .show()
            }
            loadGurukul(loading, profile, scholars, skills, error)
        } else {
            // The error body is consumed as text here; without one, the dialog says "Challenge
            // failed."
            val errStr = response.errorBody()?.string() ?: "Challenge failed."
            // Takes the first "message" string value from the raw error body. Without the exact
            // "message":" pattern the whole body is shown.
            val cleanErr = if (errStr.contains("\"message\":\"")) errStr.substringAfter("\"message\":\"").substringBefore("\"") else errStr
            if (fragment.isAdded && view.context != null) {
                AlertDialog.Builder(fragment.requireContext()).setTitle("Challenge Failed").setMessage(cleanErr).setPositiveButton("OK", null).show()
            }
        }
    } catch (e: Exception) {
        submittingGate.value = false
        selectedSkillForGate.value = null
        if (fragment.isAdded && view.context != null) {
            AlertDialog.Builder(fragment.requireContext()).setTitle("Error").setMessage("Morality gate request failed.").setPositiveButton("OK", null).show()
        }
    }
}
