/*
 * Renders a Play button that starts one game mode. The button's click calls GamesStartGameAction,
 * which passes the session, the view, the mode, sc and the three setters to the fragment's
 * tryStartGame. Because the action is remembered, recomposition reuses the same instance as long
 * as none of the keys change.
 */
package com.dravilin.app.ui.games

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import com.dravilin.app.network.models.GameMode
import com.dravilin.app.utils.SessionManager

@Composable
internal fun GamesStartButtonContent(
    sessionManager: SessionManager,
    fragment: GamesFragment,
    thisApply: ComposeView,
    mode: GameMode,
    sc: String,
    accentColor: Color,
    message: (String?) -> Unit,
    activeGameMode: (GameMode?) -> Unit,
    activeGame: (String?) -> Unit,
) {
    // message, activeGameMode and activeGame are not remember keys. The action keeps the setters
    // from when it was created until one of the listed keys changes.
    val startGameAction =
        remember(
            sessionManager,
            fragment,
            thisApply,
            mode,
            sc,
        ) {
            // sc becomes the gameId handed to tryStartGame.
            GamesStartGameAction(
                mode,
                sc,
                sessionManager,
                fragment,
                thisApply,
                message,
                activeGameMode,
                activeGame,
            )
        }
    Button(
        onClick = startGameAction,
        colors = ButtonDefaults.buttonColors(
            containerColor = accentColor
        ),
    ) {
        Text("Play")
    }
}
