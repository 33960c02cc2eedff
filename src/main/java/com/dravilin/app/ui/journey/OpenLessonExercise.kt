/*
 * Opens nav_lesson_detail with the target id as lessonId and openExercise set to true. Unlike
 * OpenLessonDetail, it sends no slug, only an id string.
 */
package com.dravilin.app.ui.journey

import androidx.navigation.fragment.findNavController
import com.dravilin.app.R

internal class OpenLessonExercise(private val fragment: JourneyFragment) : (String) -> Unit {
    override fun invoke(targetId: String) {
        val bundle = android.os.Bundle().apply {
            putString("lessonId", targetId)
            putBoolean("openExercise", true)
        }
        fragment.findNavController().navigate(R.id.nav_lesson_detail, bundle)
    }
}
