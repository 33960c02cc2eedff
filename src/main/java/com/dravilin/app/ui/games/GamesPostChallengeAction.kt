/*
 * Wraps a scope and a game result as a no-argument function. Each call launches postGameChallenge
 * in that scope, which reports back through the message and error callbacks.
 */
package com.dravilin.app.ui.games

import com.dravilin.app.network.models.GameResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class GamesPostChallengeAction(
    private val scope: CoroutineScope,
    private val result: GameResult,
    private val message: (String?) -> Unit,
    private val error: (String?) -> Unit,
) : () -> Unit
{
    override fun invoke() {
        scope.launch {
            postGameChallenge(result, message, error)
        }
    }
}
