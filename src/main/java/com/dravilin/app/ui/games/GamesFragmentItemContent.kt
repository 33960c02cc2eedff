/*
 * Draws one row of the game history as an info card with score, coins and play time. The row also
 * has a Share button whose click runs GamesPostChallengeAction with this row's result, the scope
 * and the callbacks.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.dravilin.app.network.models.GameResult
import com.dravilin.app.ui.common.InfoCard
import com.dravilin.app.ui.common.safeText

import kotlinx.coroutines.CoroutineScope

class GamesFragmentItemContent(
    private val items: List<GameResult>,
    private val scope: CoroutineScope,
    private val message: (String?) -> Unit,
    private val error: (String?) -> Unit
) {
    @Composable
    fun invoke(itemScope: LazyItemScope, index: Int) {
        // index must be within items, or List.get throws IndexOutOfBoundsException.
        val result = items.get(index)
        InfoCard(
            safeText(result.gameType, "Game"),
            "Score " + result.score + ", coins " + result.eqPointsEarned + ", " + safeText(result.playedAt, ""),
            Modifier,
            Color(0xFF2563EB)
        ) {
            // Each composition builds a new action object bound to this row's result.
            Button(
                onClick = GamesPostChallengeAction(scope, result, message, error),
                modifier = Modifier.padding(start = 4.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF10B981))
            ) {
                Text("Share")
            }
        }
    }
}
