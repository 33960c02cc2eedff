/*
 * Sends the start-lesson request, reloads the journey states, then navigates to lesson detail,
 * strictly in that order because each step is awaited before the next. Any failure among these
 * steps replaces the message with an error, while cancellation is passed through.
 */
package com.dravilin.app.ui.iqjourney

import android.os.Bundle
import androidx.compose.runtime.MutableState
import androidx.navigation.fragment.findNavController
import com.dravilin.app.R
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.Lesson
import com.dravilin.app.network.models.UserLesson
import kotlin.coroutines.cancellation.CancellationException

/**
 * Starts the lesson, reloads the data and opens the lesson detail screen.
 */
internal suspend fun startLessonFlow(
    id: String,
    fragment: IqJourneyFragment,
    actionMessage: MutableState<String?>,
    lesson: Lesson,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    lessons: MutableState<List<Lesson>>,
    userLessons: MutableState<List<UserLesson>>,
    iqUnlocked: MutableState<Boolean>,
    userEqScore: MutableState<Int>
) {
    try {
        // If this throws, neither the reload nor the navigation runs.
        RetrofitClient.eqApi.startLesson(id)
        actionMessage.value = "Lesson started."
        IqJourneyFragment.loadData(
            loading,
            error,
            lessons,
            userLessons,
            iqUnlocked,
            userEqScore
        )
        // Navigation waits for the reload to finish, and its arguments match those of
        // OpenLessonDetailAction.
        fragment.findNavController().navigate(
            R.id.nav_lesson_detail,
            Bundle().apply {
                putString("slug", lesson.slug)
                putString("lessonId", lesson.id)
            }
        )
    } catch (e: CancellationException) {
        // This is rethrown so a cancelled coroutine stops instead of showing the failure message.
        // It must stay above the general Exception catch, which would otherwise absorb it.
        throw e
    } catch (_: Exception) {
        // This is also reached when the reload or the navigation fails after the server has
        // already started the lesson.
        actionMessage.value = "Could not start lesson."
    }
}
