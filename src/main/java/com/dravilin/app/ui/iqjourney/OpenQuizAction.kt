package com.dravilin.app.ui.iqjourney

import android.os.Bundle
import androidx.navigation.fragment.findNavController
import com.dravilin.app.R

/**
 * Opens the quiz screen for the given quiz id.
 */
internal class OpenQuizAction(
    private val fragment: IqJourneyFragment
) : (String) -> Unit {
    override fun invoke(quizId: String) {
        // The id goes to the quiz screen under the "quizId" key without any checking.
        fragment.findNavController().navigate(
            R.id.nav_quiz,
            Bundle().apply { putString("quizId", quizId) }
        )
    }
}
