/*
 * Navigates the journey fragment to nav_games, passing the target id as the lessonId argument. It
 * builds a fresh Bundle on each call.
 */
package com.dravilin.app.ui.journey

import androidx.navigation.fragment.findNavController
import com.dravilin.app.R

private class NavigateToGames(private val fragment: JourneyFragment) : (String) -> Unit {
    override fun invoke(targetId: String) {
        val bundle = android.os.Bundle().apply {
            putString("lessonId", targetId)
        }
        fragment.findNavController().navigate(R.id.nav_games, bundle)
    }
}
