/*
 * Calls onWin whenever the light state reads true, otherwise does nothing.
 */
package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState

internal suspend fun checkLightWin(
    onWin: () -> Unit,
    isLight: MutableState<Boolean>,
) {
    if (isLightOf(isLight)) onWin()
}
