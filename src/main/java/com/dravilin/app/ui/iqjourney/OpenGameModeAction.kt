package com.dravilin.app.ui.iqjourney

import android.os.Bundle
import androidx.navigation.fragment.findNavController
import com.dravilin.app.R

/**
 * Opens the games screen for the given game mode id.
 */
internal class OpenGameModeAction(
    private val fragment: IqJourneyFragment
) : (String) -> Unit {
    override fun invoke(gameModeId: String) {
        // The id is passed unchanged under the "gameModeId" key, and nothing here checks that it
        // exists.
        fragment.findNavController().navigate(
            R.id.nav_games,
            Bundle().apply { putString("gameModeId", gameModeId) }
        )
    }
}
