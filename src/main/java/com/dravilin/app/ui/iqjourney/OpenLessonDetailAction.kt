/*
 * Click handler that opens lesson detail for one fixed lesson.
 */
package com.dravilin.app.ui.iqjourney

import android.os.Bundle
import androidx.navigation.fragment.findNavController
import com.dravilin.app.R
import com.dravilin.app.network.models.Lesson

/**
 * Opens the lesson detail screen for the given lesson.
 */
internal class OpenLessonDetailAction(
    private val fragment: IqJourneyFragment,
    private val lesson: Lesson
) : () -> Unit {
    /**
     * It uses the same arguments as the navigation at the end of startLessonFlow.
     */
    override fun invoke() {
        fragment.findNavController().navigate(
            R.id.nav_lesson_detail,
            Bundle().apply {
                // Bundle.putString accepts null, so a null slug or id is stored as is.
                putString("slug", lesson.slug)
                putString("lessonId", lesson.id)
            }
        )
    }
}
