/*
 * Provides one stored composable, a white Back label shaped as row-scoped button content, created
 * once with the object and reused on every read.
 */
@file:Suppress("unused", "ktlint:standard:function-naming")

package com.dravilin.app.ui.games

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object ComposableSingletonsFocusPracticeGames {
    internal val backLabel: @Composable RowScope.() -> Unit =
        {
            Text(
                "Back",
                color = Color.White,
            )
        }
}
