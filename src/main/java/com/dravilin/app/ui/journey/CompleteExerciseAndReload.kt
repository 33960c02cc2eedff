/*
 * Marks an exercise complete on the server, then refreshes the journey states through
 * reloadJourney; the active exercise lesson is cleared whether or not the call succeeds.
 */
package com.dravilin.app.ui.journey

import androidx.compose.runtime.MutableState
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.ExerciseSubmissionRequest
import com.dravilin.app.network.models.Lesson
import com.dravilin.app.network.models.SkillNode
import com.dravilin.app.network.models.UserLesson

private suspend fun completeExerciseAndReload(
    id: String,
    actionMessage: MutableState<String?>,
    activeExerciseLesson: MutableState<Lesson?>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    lessons: MutableState<List<Lesson>>,
    userLessons: MutableState<List<UserLesson>>,
    iqUnlocked: MutableState<Boolean>,
    iqSkills: MutableState<List<SkillNode>>
) {
    try {
        RetrofitClient.eqApi.completeExercise(
            id,
            ExerciseSubmissionRequest()
        )
        actionMessage.value = "Exercise logged successfully!"
        // The success message is set before this reload, so a failed reload shows through error
        // while the message stays.
        reloadJourney(loading, error, lessons, userLessons, iqUnlocked, iqSkills)
    } catch (_: Exception) {
        // Reached when completeExercise throws; no reload runs then.
        actionMessage.value = "Could not complete this exercise."
    } finally {
        activeExerciseLesson.value = null
    }
}
