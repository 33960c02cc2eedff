package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.CreatePostRequest
import com.dravilin.app.network.models.GameResult

internal suspend fun postGameChallenge(
    result: GameResult,
    message: MutableState<String>,
    error: MutableState<String>,
) {
    try {
        val request = CreatePostRequest(
            title = "Cognitive Challenge Alert! \u26A1",
            category = "Wins",
            content = "I scored ${result.score} points. Think you can beat it?",
            isChallenge = true,
            isResult = true,
            gameType = result.gameType ?: "Game",
            score = result.score,
        )
        // Both a non-success response and a thrown exception end in the error state, with
        // different texts. message is set only on success.
        val response = RetrofitClient.eqApi.createCommunityPost(request)
        if (response.isSuccessful) {
            GamesFragment.setMessage(message, "Challenge posted to Community Forum!")
        } else {
            GamesFragment.setError(error, "Failed to post challenge.")
        }
    } catch (_: Exception) {
        GamesFragment.setError(error, "Failed to submit challenge online.")
    }
}
