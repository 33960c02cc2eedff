/*
 * Loads today's check-up status and history, then, if today's check-up is already done and no
 * result is held, rebuilds a result from the stored mood, energy and stress scores and tells the
 * user in a dialog that cannot be cancelled. All output goes through the passed MutableState
 * holders. The completed check reads today.value only after loadCheckupState returns.
 */
package com.dravilin.app.ui.checkup

import androidx.appcompat.app.AlertDialog
import androidx.compose.runtime.MutableState
import com.dravilin.app.network.models.CheckupResult
import com.dravilin.app.network.models.TodayCheckupResponse
import com.dravilin.app.network.models.UserCheckup

internal suspend fun MentalHealthFragment.checkCompletedToday(
    today: MutableState<TodayCheckupResponse?>,
    history: MutableState<List<UserCheckup>>,
    error: MutableState<String?>,
    result: MutableState<CheckupResult?>
) {
    loadCheckupState(today, history, error)

    // If the user has already completed today's check-up and no result is shown yet,
    // rebuild the result from the stored scores and inform them via an alert.
    if (today.value?.completed == true && result.value == null) {
        val completedCheckup = today.value?.checkup
        if (completedCheckup != null) {
            // Missing scores fall back to neutral values, so each gap term is zero; for example,
            // mood 8, energy 10 and stress 3 give est = (12-8) + 3 + (12-10) = 9.
            val mood = completedCheckup.moodScore ?: 12
            val energy = completedCheckup.energyScore ?: 12
            val stress = completedCheckup.stressScore ?: 0
            val est = (12 - mood) + stress + (12 - energy)
            
            // One threshold is enough; for example, mood 7 gives a gap of 5 and flags the result
            // on its own.
            val clinical = (12 - mood) >= 5 || stress >= 7 || (12 - energy) >= 7
            var expert: String? = null
            // The order of the checks sets the priority: mood gap, then stress, then energy gap,
            // so mood 6 with stress 9 yields "clinical".
            if ((12 - mood) >= 5) expert = "clinical"
            else if (stress >= 7) expert = "stress-management"
            else if ((12 - energy) >= 7) expert = "coaching"

            // This uses the same order as the specialty choice, so the message always matches the
            // chosen specialty.
            val msgText = when {
                (12 - mood) >= 5 -> "Elevated risk indicators suggest connecting with a clinical psychologist for support."
                stress >= 7 -> "Significant stress and overthinking levels detected. A counselor or mindfulness coach is recommended."
                (12 - energy) >= 7 -> "Fogginess and indecision are high. Working with a focus or productivity coach might help."
                else -> "No urgent expert redirect."
            }

            // The rebuilt result grants no XP. The dialog below still appears when the stored
            // checkup is null and the result stays unset.
            result.value = CheckupResult(
                checkup = completedCheckup,
                totalScore = est,
                xpEarned = 0,
                needsExpert = clinical,
                suggestedSpecialty = expert,
                explanation = msgText
            )
        }

        // Show standard native dialog
        AlertDialog.Builder(requireContext())
            .setTitle("Check-up Completed")
            .setMessage("You have already finished your today's check-up. Showing your latest results.")
            .setPositiveButton("OK") { dialog, _ ->
                dialog.dismiss()
            }
            .setCancelable(false)
            .show()
    }
}
