package com.dravilin.app.ui.journey

import androidx.compose.runtime.MutableState
import com.dravilin.app.network.models.Lesson
import com.dravilin.app.network.models.SkillNode
import com.dravilin.app.network.models.UserLesson

/**
 * Only delegates to reloadJourney, passing all six state holders unchanged, so both follow the
 * same loading and error handling.
 */
private suspend fun loadJourney(
    loading: MutableState<Boolean>,
    error: MutableState<String>,
    lessons: MutableState<List<Lesson>>,
    userLessons: MutableState<List<UserLesson>>,
    iqUnlocked: MutableState<Boolean>,
    iqSkills: MutableState<List<SkillNode>>
) {
    reloadJourney(loading, error, lessons, userLessons, iqUnlocked, iqSkills)
}
