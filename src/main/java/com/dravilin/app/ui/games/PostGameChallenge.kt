/*
 * Builds a community challenge post from a game result and submits it. Success goes to message. A
 * non-success response and a thrown exception each send their own error text.
 */
package com.dravilin.app.ui.games

import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.CreatePostRequest
import com.dravilin.app.network.models.GameResult

internal suspend fun postGameChallenge(
    result: GameResult,
    message: (String?) -> Unit,
    error: (String?) -> Unit,
) {
    try {
        // A missing gameType falls back to "Game", and the score appears both in the body text and
        // as its own field.
        val request = CreatePostRequest(
            title = "Cognitive Challenge Alert! \u26A1",
            topic = "Wins",
            body = "I scored ${result.score} points. Think you can beat it?",
            allowComments = true,
            isChallenge = true,
            gameMode = result.gameType ?: "Game",
            score = result.score,
        )
        val response = RetrofitClient.eqApi.createCommunityPost(request)
        if (response.isSuccessful) {
            message("Challenge posted to Community Forum!")
        } else {
            error("Failed to post challenge.")
        }
    } catch (_: Exception) {
        error("Failed to submit challenge online.")
    }
}
