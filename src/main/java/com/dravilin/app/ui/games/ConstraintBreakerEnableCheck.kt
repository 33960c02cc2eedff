/*
 * Enables the button when x lies within 80 of zero and y is under 50; it never disables it.
 */
package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

// CheckButtonEnable — conditional button enablement
fun checkButtonEnable(truePosition: MutableState<Offset>, isButtonEnabled: MutableState<Boolean>) {
    if (truePosition.value.y < 50f && kotlin.math.abs(truePosition.value.x) < 80f) {
        isButtonEnabled.value = true
    }
}
