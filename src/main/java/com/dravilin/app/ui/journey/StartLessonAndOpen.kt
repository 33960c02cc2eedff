/*
 * Starts a lesson on the server, refreshes the journey states, then opens the lesson detail screen
 * with that lesson's slug and id.
 */
package com.dravilin.app.ui.journey

import android.os.Bundle
import androidx.compose.runtime.MutableState
import androidx.navigation.fragment.findNavController
import com.dravilin.app.R
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.Lesson
import com.dravilin.app.network.models.SkillNode
import com.dravilin.app.network.models.UserLesson

internal suspend fun startLessonAndOpen(
    id: String,
    fragment: JourneyFragment,
    actionMessage: MutableState<String?>,
    lesson: Lesson,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    lessons: MutableState<List<Lesson>>,
    userLessons: MutableState<List<UserLesson>>,
    iqUnlocked: MutableState<Boolean>,
    iqSkills: MutableState<List<SkillNode>>
) {
    try {
        RetrofitClient.eqApi.startLesson(id)
        actionMessage.value = "Lesson started."
        // reloadJourney handles its own load errors, so navigation still follows a failed refresh.
        reloadJourney(loading, error, lessons, userLessons, iqUnlocked, iqSkills)
        val bundle = Bundle().apply {
            // The API call uses id, but the bundle takes slug and lessonId from lesson.
            putString("slug", lesson.slug)
            putString("lessonId", lesson.id)
        }
        fragment.findNavController().navigate(R.id.nav_lesson_detail, bundle)
    } catch (_: Exception) {
        // If startLesson throws, neither the reload nor the navigation runs.
        actionMessage.value = "Could not start lesson."
    }
}
