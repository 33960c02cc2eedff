package com.dravilin.app.ui.journey

import androidx.compose.runtime.MutableState
import kotlin.coroutines.cancellation.CancellationException
import com.dravilin.app.network.models.Lesson
import com.dravilin.app.network.models.SkillNode
import com.dravilin.app.network.models.UserLesson

/**
 * Only delegates to reloadJourney, passing all six state holders unchanged, so both follow the
 * same loading and error handling.
 */
internal suspend fun loadJourney(
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    lessons: MutableState<List<Lesson>>,
    userLessons: MutableState<List<UserLesson>>,
    iqUnlocked: MutableState<Boolean>,
    iqSkills: MutableState<List<SkillNode>>
) {
    reloadJourney(loading, error, lessons, userLessons, iqUnlocked, iqSkills)
}

/**
 * Fetches lessons, the user's lesson progress and the Gurukul profile into the screen's states.
 */
internal suspend fun reloadJourney(
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    lessons: MutableState<List<Lesson>>,
    userLessons: MutableState<List<UserLesson>>,
    iqUnlocked: MutableState<Boolean>,
    iqSkills: MutableState<List<SkillNode>>
) {
    loading.value = true
    error.value = null
    try {
        // The three fetches run one after another. A lesson or user-lesson call that throws skips
        // every state update and lands in the catch block; a missing profile only locks IQ.
        val refreshedLessons = fetchLessonSummaries()
        val refreshedUserLessons = fetchUserLessons()
        val refreshedProfile = fetchGurukulProfile()
        lessons.value = refreshedLessons
        userLessons.value = refreshedUserLessons
        iqUnlocked.value = refreshedProfile?.journeys?.iqJourneyUnlocked == true
        iqSkills.value = refreshedProfile?.skillTree ?: emptyList()
    } catch (e: CancellationException) {
        throw e
    } catch (_: Exception) {
        error.value = "Lessons could not be loaded. Please check your connection and try again."
    } finally {
        loading.value = false
    }
}
