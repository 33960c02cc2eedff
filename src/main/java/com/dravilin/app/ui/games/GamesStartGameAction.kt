package com.dravilin.app.ui.games

import androidx.compose.ui.platform.ComposeView
import com.dravilin.app.network.models.GameMode
import com.dravilin.app.utils.SessionManager

/**
 * Implements () -> Unit, so an instance can be passed directly as an onClick handler. Every call
 * starts the same captured mode with the same setters.
 */
internal class GamesStartGameAction(
    private val mode: GameMode,
    private val sc: String,
    private val sessionManager: SessionManager,
    private val fragment: GamesFragment,
    private val thisApply: ComposeView,
    private val message: (String?) -> Unit,
    private val activeGameMode: (GameMode?) -> Unit,
    private val activeGame: (String?) -> Unit,
) : () -> Unit
{
    override fun invoke() {
        fragment.tryStartGame(
            sessionManager = sessionManager,
            composeView = thisApply,
            statusText = message,
            selectedMode = activeGameMode,
            selectedGame = activeGame,
            mode = mode,
            gameId = sc,
        )
    }
}
