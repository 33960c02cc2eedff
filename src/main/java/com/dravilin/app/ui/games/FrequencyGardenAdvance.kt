/*
 * After a 900 ms pause, reports 20 points per completed round, so round 4 yields (4 - 1) * 20 =
 * 60.
 */
package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun frequencyGardenAdvance(
    onFinished: (Int) -> Unit,
    round: MutableState<Int>,
) {
    delay(900)
    onFinished((round.getFrequencyGardenRound() - 1) * 20)
}
