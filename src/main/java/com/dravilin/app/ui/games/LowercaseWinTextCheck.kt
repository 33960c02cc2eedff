package com.dravilin.app.ui.games

import androidx.compose.runtime.MutableState

// Wins if the text contains "win" (any case).
internal class LowercaseWinTextCheck(
    private val onWin: () -> Unit,
    private val text: MutableState<String>,
) {
    suspend operator fun invoke() {
        // This is a substring match, so "Window" also wins, and empty text never does.
        if ("win" in text.value.lowercase()) onWin()
    }
}
