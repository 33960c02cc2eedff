package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ComposeView
import com.dravilin.app.MainActivity
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.GameMode
import com.dravilin.app.network.models.GameResult
import com.dravilin.app.utils.SessionManager

internal suspend fun loadGamesStartup(
    fragment: GamesFragment,
    modes: List<GameMode>,
    history: MutableState<List<GameResult>>,
    error: MutableState<String>,
    lessonTitleHeader: MutableState<String>,
    lessonGameIds: MutableState<Set<String>>,
    sessionManager: SessionManager,
    thisApply: ComposeView,
    message: MutableState<String>,
    activeGameMode: MutableState<GameMode?>,
    activeGame: MutableState<String?>,
) {
    // A failed progress request or wallet sync is swallowed, so history and lesson loading still
    // run.
    try {
        val progress = RetrofitClient.eqApi.getMyProgress().body()
        (fragment.activity as? MainActivity)?.syncToolbarWallet(progress)
    } catch (_: Exception) {
    }
    GamesFragment.loadHistory(history, error)

    val lessonArg = fragment.arguments?.getString("lessonId")
    // A null or empty lessonId skips the lookup. A failed request or a null lesson leaves the
    // header and allowed ids unchanged.
    if (!lessonArg.isNullOrEmpty()) {
        runCatching {
            RetrofitClient.eqApi.getLessonBySlug(lessonArg).body()
        }.onSuccess { lesson ->
            if (lesson != null) {
                GamesFragment.setLessonTitleHeader(lessonTitleHeader, lesson.title)
                // Game modes referenced by the lesson itself and by any of its checkpoints
                val allowed = mutableSetOf<String>()
                // Empty ids are skipped, and the set merges a mode shared by several checkpoints
                // into one entry.
                lesson.gameModeId?.takeIf { it.isNotEmpty() }?.let { allowed += it }
                lesson.checkpoints?.forEach { cp ->
                    cp.gameModeId?.takeIf { it.isNotEmpty() }?.let { allowed += it }
                }
                GamesFragment.setLessonGameIds(lessonGameIds, allowed)
            }
        }
    }

    val requestedMode = fragment.arguments?.getString("gameModeId")
    if (!requestedMode.isNullOrEmpty()) {
        // A requested id matches either the full mode id or its short code, but the game always
        // starts with the short code of the matched mode.
        val mode = modes.find { it.id == requestedMode || getShortCode(it.id) == requestedMode }
        if (mode != null) {
            GamesFragment.tryStartGame(
                sessionManager, fragment, thisApply, message,
                activeGameMode, activeGame, mode, getShortCode(mode.id)
            )
        } else {
            // Shown only when a non-empty requested id matches no loaded mode.
            GamesFragment.setMessage(message, "This lesson game is not available in the current app version.")
        }
    }
}
