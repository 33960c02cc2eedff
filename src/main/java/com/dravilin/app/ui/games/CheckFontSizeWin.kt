/*
 * Calls onWin once the font size exceeds 60; exactly 60 doesn't win.
 */
package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState

internal suspend fun checkFontSizeWin(
    onWin: () -> Unit,
    fontSize: MutableState<Float>,
) {
    if (fontSizeOf(fontSize) > 60f) onWin()
}
