/*
 * Thin suspend wrapper that runs the journey load without doing any work of its own.
 */
package com.dravilin.app.ui.iqjourney

import androidx.compose.runtime.MutableState
import com.dravilin.app.network.models.Lesson
import com.dravilin.app.network.models.UserLesson

/**
 * Runs the IQ Journey data load for the given states.
 */
internal suspend fun loadIqJourneyData(
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    lessons: MutableState<List<Lesson>>,
    userLessons: MutableState<List<UserLesson>>,
    iqUnlocked: MutableState<Boolean>,
    userEqScore: MutableState<Int>
) {
    // The states are passed through in the same order. completeExerciseFlow and startLessonFlow
    // call this same function directly after their network steps.
    IqJourneyFragment.loadData(
        loading,
        error,
        lessons,
        userLessons,
        iqUnlocked,
        userEqScore
    )
}
