/*
 * Records a finished game through the API, then reports the outcome through the message callback
 * and reloads the history via loadHistory with the history and error callbacks. Because invoke
 * suspends, it must be called from a coroutine. Success, daily limit, backend failure and a thrown
 * exception each get their own message text.
 */
package com.dravilin.app.ui.games

import androidx.compose.ui.platform.ComposeView

import com.dravilin.app.MainActivity
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.GameMode
import com.dravilin.app.network.models.GameResult
import com.dravilin.app.network.models.GameResultRequest
import com.dravilin.app.utils.SoundEffects

// Sends a finished game to the backend, shows the earned rewards and reloads the history.
internal class GameFinishedRecorder(
    private val mode: GameMode,
    private val finalScore: Int,
    private val fragment: GamesFragment,
    private val message: (String?) -> Unit,
    private val view: ComposeView,
    private val history: (List<GameResult>) -> Unit,
    private val error: (String?) -> Unit
) {
    suspend fun invoke() {
        try {
            val response = RetrofitClient.eqApi.recordGameResult(
                GameResultRequest(mode.id, mode.title, finalScore, "yellow", mapOf("source" to "mobile-gameplay"))
            )
            if (response.isSuccessful) {
                val body = response.body()
                (fragment.activity as? MainActivity)?.syncToolbarWallet(body?.updatedProgress)
                // A missing body counts as no limit and zero rewards, so the user still sees
                // "Earned 0 XP & 0 coins!".
                val dailyLimitReached = body?.dailyLimitReached ?: false
                val xpEarned = body?.xpEarned ?: 0
                val coinsEarned = body?.coinsEarned ?: 0
                if (dailyLimitReached) {
                    message("Finished " + mode.title + "! Score: " + finalScore +
                        ". Daily reward limit reached (0 XP/coins awarded).")
                } else {
                    // Either reward alone is enough: xpEarned 10 with coinsEarned 0 still plays
                    // the coin sound and shows the dialog.
                    if (coinsEarned > 0 || xpEarned > 0) {
                        SoundEffects.playCoinSound()
                        fragment.showRewardDialog(view, xpEarned, coinsEarned)
                    }
                    message("Finished " + mode.title + "! Score: " + finalScore + ". Earned " +
                        xpEarned + " XP & " + coinsEarned + " coins!")
                }
            } else {
                message("Finished " + mode.title + "! Score: " + finalScore +
                    ". Backend failed to record: " + response.message())
            }
            // Runs after both a recorded result and a backend failure, but not when the request
            // throws, because the catch block skips it.
            loadHistory(history, error)
        } catch (e: Exception) {
            message("Finished " + mode.title + " locally! Score: " + finalScore + ".")
        }
    }
}
