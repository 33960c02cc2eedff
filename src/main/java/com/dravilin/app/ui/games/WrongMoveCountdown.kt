/*
 * Ticks the time down by one each second while it is positive and the level has not been won.
 */
package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun wrongMoveCountdown(
    onWrongMove: () -> Unit,
    timeDelegate: MutableState<Int>,
    isLevelWonDelegate: MutableState<Boolean>
) {
    while (constraintBreakerGetTime(timeDelegate) > 0 && !constraintBreakerIsLevelWon(isLevelWonDelegate)) {
        delay(1000)
        constraintBreakerSetTime(timeDelegate, constraintBreakerGetTime(timeDelegate) - 1)
    }
    // The loop condition is checked again here, so a win that ends the loop brings no penalty, and
    // a starting time of zero or less fails at once.
    if (constraintBreakerGetTime(timeDelegate) <= 0 && !constraintBreakerIsLevelWon(isLevelWonDelegate)) onWrongMove()
}
