/*
 * Grants a time bonus and a win once the timer offset drops below -150.
 */
package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState

internal fun timerBonusCheck(
    onWin: () -> Unit,
    timerOffsetDelegate: MutableState<Float>,
    timeDelegate: MutableState<Int>
) {
    if (constraintBreakerGetTimerOffset(timerOffsetDelegate) < -150f) {
        constraintBreakerSetTime(timeDelegate, constraintBreakerGetTime(timeDelegate) + 10)
        // Resetting the offset to zero stops the bonus from firing again until the timer is
        // dragged left once more.
        constraintBreakerSetTimerOffset(timerOffsetDelegate, 0f)
        onWin()
    }
}
