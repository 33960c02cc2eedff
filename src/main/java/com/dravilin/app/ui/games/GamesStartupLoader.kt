/*
 * Runs the startup steps for the games screen in order. It refreshes the toolbar wallet from the
 * user's progress and loads game history. When a lessonId argument is present, it reports that
 * lesson's title and the game modes the lesson allows. When a gameModeId argument names a known
 * mode, it starts that game.
 */
package com.dravilin.app.ui.games

import androidx.compose.ui.platform.ComposeView
import com.dravilin.app.MainActivity
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.GameMode
import com.dravilin.app.network.models.GameResult
import com.dravilin.app.utils.SessionManager

internal suspend fun loadGamesStartup(
    fragment: GamesFragment,
    modes: List<GameMode>,
    history: (List<GameResult>) -> Unit,
    error: (String?) -> Unit,
    lessonTitleHeader: (String?) -> Unit,
    lessonGameIds: (Set<String>?) -> Unit,
    sessionManager: SessionManager,
    thisApply: ComposeView,
    message: (String?) -> Unit,
    activeGameMode: (GameMode?) -> Unit,
    activeGame: (String?) -> Unit,
) {
    // The wallet sync is best-effort. Any exception is swallowed, so history loading still runs
    // afterwards.
    try {
        val progress = RetrofitClient.eqApi.getMyProgress().body()
        (fragment.activity as? MainActivity)?.syncToolbarWallet(progress)
    } catch (_: Exception) {
    }
    loadHistory(history, error)

    val lessonArg = fragment.arguments?.getString("lessonId")
    if (!lessonArg.isNullOrEmpty()) {
        runCatching {
            RetrofitClient.eqApi.getLessonBySlug(lessonArg).body()
        }.onSuccess { lesson ->
            if (lesson != null) {
                lessonTitleHeader(lesson.title)
                // Game modes referenced by the lesson itself and by any of its checkpoints
                val allowed = mutableSetOf<String>()
                // Blank ids are skipped, and the set removes duplicates when the lesson and its
                // checkpoints name the same mode.
                lesson.gameModeId?.takeIf { it.isNotEmpty() }?.let { allowed += it }
                lesson.checkpoints?.forEach { cp ->
                    cp.gameModeId?.takeIf { it.isNotEmpty() }?.let { allowed += it }
                }
                lessonGameIds(allowed)
            }
        }
    }

    val requestedMode = fragment.arguments?.getString("gameModeId")
    if (!requestedMode.isNullOrEmpty()) {
        // The argument may be a full mode id or its short code, and the first match wins. For
        // example, if requestedMode equals getShortCode(it.id), that mode is the one chosen.
        val mode = modes.find { it.id == requestedMode || getShortCode(it.id) == requestedMode }
        if (mode != null) {
            fragment.tryStartGame(
                sessionManager, thisApply, message,
                activeGameMode, activeGame, mode, getShortCode(mode.id)
            )
        } else {
            message("This lesson game is not available in the current app version.")
        }
    }
}
