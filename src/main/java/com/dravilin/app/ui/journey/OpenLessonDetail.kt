/*
 * Opens nav_lesson_detail for the lesson captured at construction, passing its slug and id as slug
 * and lessonId. Every call therefore goes to that same lesson.
 */
package com.dravilin.app.ui.journey

import androidx.navigation.fragment.findNavController
import com.dravilin.app.R
import com.dravilin.app.network.models.Lesson

private class OpenLessonDetail(
    private val fragment: JourneyFragment,
    private val lesson: Lesson
) : () -> Unit {
    override fun invoke() {
        val bundle = android.os.Bundle().apply {
            putString("slug", lesson.slug)
            putString("lessonId", lesson.id)
        }
        fragment.findNavController().navigate(R.id.nav_lesson_detail, bundle)
    }
}
