/*
 * Navigates from the community screen to the quiz screen, passing this event's quiz id under the
 * "quizId" key; each instance is a zero-argument callback usable as a click handler.
 */
package com.dravilin.app.ui.community

import android.os.Bundle
import androidx.navigation.fragment.findNavController
import com.dravilin.app.R
import com.dravilin.app.network.models.NetworkEvent

internal class OpenEventQuizAction(
    private val fragment: CommunityFragment,
    private val event: NetworkEvent,
) : () -> Unit {
    override fun invoke() {
        // Open the quiz linked to this event
        val args = Bundle().apply {
            putString("quizId", event.quizId)
        }
        fragment.findNavController().navigate(R.id.nav_quiz, args)
    }
}
