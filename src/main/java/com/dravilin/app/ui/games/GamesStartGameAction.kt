package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ComposeView
import com.dravilin.app.network.models.GameMode
import com.dravilin.app.utils.SessionManager

/**
 * Implements () -> Unit, so an instance can be passed directly as an onClick handler. Every call
 * starts the same captured mode with the same state holders.
 */
internal class GamesStartGameAction(
    private val mode: GameMode,
    private val sc: String,
    private val sessionManager: SessionManager,
    private val fragment: GamesFragment,
    private val thisApply: ComposeView,
    private val message: MutableState<String>,
    private val activeGameMode: MutableState<GameMode?>,
    private val activeGame: MutableState<String?>,
) : () -> Unit
{
    override fun invoke() {
        GamesFragment.tryStartGame(
            sessionManager = sessionManager,
            fragment = fragment,
            thisApply = thisApply,
            message = message,
            activeGameMode = activeGameMode,
            activeGame = activeGame,
            mode = mode,
            sc = sc,
        )
    }
}
