/*
 * Marks an exercise complete on the server, posts a result message and, on success, refreshes the
 * shared journey states through IqJourneyFragment.loadData. The caller's MutableState objects are
 * updated in place, so any Compose UI reading them recomposes.
 */
package com.dravilin.app.ui.iqjourney

import androidx.compose.runtime.MutableState
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.ExerciseSubmissionRequest
import com.dravilin.app.network.models.Lesson
import com.dravilin.app.network.models.UserLesson

/**
 * Logs the exercise as completed and reloads the data; the active exercise lesson is always cleared.
 */
internal suspend fun completeExerciseFlow(
    id: String,
    actionMessage: MutableState<String?>,
    activeExerciseLesson: MutableState<Lesson?>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    lessons: MutableState<List<Lesson>>,
    userLessons: MutableState<List<UserLesson>>,
    iqUnlocked: MutableState<Boolean>,
    userEqScore: MutableState<Int>
) {
    try {
        // The reload below runs only if this call returns without throwing.
        RetrofitClient.eqApi.completeExercise(id, ExerciseSubmissionRequest())
        actionMessage.value = "Exercise logged successfully!"
        IqJourneyFragment.loadData(
            loading,
            error,
            lessons,
            userLessons,
            iqUnlocked,
            userEqScore
        )
    } catch (_: Exception) {
        // Any exception from the server call or from the reload ends up here, so a failing reload
        // replaces the success message set above.
        actionMessage.value = "Could not complete this exercise."
    } finally {
        // This sits in finally so the exercise lesson is cleared on success, on failure and on
        // cancellation alike.
        activeExerciseLesson.value = null
    }
}
