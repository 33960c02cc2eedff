/*
 * Navigates the journey fragment to nav_quiz, passing the target id as the lessonId argument in a
 * fresh Bundle. findNavController throws if the fragment has no navigation host.
 */
package com.dravilin.app.ui.journey

import androidx.navigation.fragment.findNavController
import com.dravilin.app.R

private class NavigateToQuiz(private val fragment: JourneyFragment) : (String) -> Unit {
    override fun invoke(targetId: String) {
        val bundle = android.os.Bundle().apply {
            if (targetId.startsWith("combined_") || targetId.length == 36 || targetId.contains("-")) {
                putString("lessonId", targetId)
            } else {
                putString("lessonId", targetId)
            }
        }
        fragment.findNavController().navigate(R.id.nav_quiz, bundle)
    }
}
