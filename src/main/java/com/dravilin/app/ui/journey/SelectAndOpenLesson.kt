/*
 * Records the captured lesson as the journey's active selection, then opens nav_lesson_detail with
 * its slug and id.
 */
package com.dravilin.app.ui.journey

import androidx.navigation.fragment.findNavController
import com.dravilin.app.R
import com.dravilin.app.network.models.Lesson

internal class SelectAndOpenLesson(
    private val lesson: Lesson,
    private val fragment: JourneyFragment
) : () -> Unit {
    override fun invoke() {
        // The selection is stored through the companion before navigating. It uses category,
        // modeId, displayOrder and id, so it is set before the fragment is left.
        JourneyFragment.Companion.updateActiveSelection(
            lesson.category,
            lesson.modeId,
            lesson.displayOrder,
            lesson.id
        )
        val bundle = android.os.Bundle().apply {
            putString("slug", lesson.slug)
            putString("lessonId", lesson.id)
        }
        fragment.findNavController().navigate(R.id.nav_lesson_detail, bundle)
    }
}
