package com.dravilin.app.ui.journey

import androidx.compose.runtime.MutableState
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.ExerciseSubmissionRequest
import com.dravilin.app.network.models.Lesson
import com.dravilin.app.network.models.SkillNode
import com.dravilin.app.network.models.UserLesson

private suspend fun completeExerciseAndReload(
    id: String,
    actionMessage: MutableState<String>,
    activeExerciseLesson: MutableState<Lesson?>,
    loading: MutableState<Boolean>,
    error: MutableState<String>,
    lessons: MutableState<List<Lesson>>,
    userLessons: MutableState<List<UserLesson>>,
    iqUnlocked: MutableState<Boolean>,
    iqSkills: MutableState<List<SkillNode>>
) {
    try {
        // Only the third field is set, to 3; the other three are sent as null.
        RetrofitClient.eqApi.completeExercise(
            id,
            ExerciseSubmissionRequest(null, null, 3, null)
        )
        setActionMessage(actionMessage, "Exercise logged successfully!")
        // This runs only after the call succeeds. If it throws, the catch replaces the success
        // message.
        reloadJourney(loading, error, lessons, userLessons, iqUnlocked, iqSkills)
    } catch (_: Exception) {
        setActionMessage(actionMessage, "Could not complete this exercise.")
    } finally {
        // The active lesson is cleared after both success and failure.
        setActiveExerciseLesson(activeExerciseLesson, null)
    }
}
