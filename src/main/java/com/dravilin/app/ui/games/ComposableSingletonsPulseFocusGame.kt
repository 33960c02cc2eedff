/*
 * Keeps two white text labels, Back and Allow camera, as composable lambdas created once with the
 * object and reused on every read, each shaped as RowScope content for a button.
 */
@file:Suppress("unused", "ktlint:standard:function-naming")

package com.dravilin.app.ui.games

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object ComposableSingletonsPulseFocusGame {
    internal val backLabel: @Composable RowScope.() -> Unit =
        {
            Text(
                "Back",
                color = Color.White,
            )
        }

    internal val allowCameraLabel: @Composable RowScope.() -> Unit =
        {
            Text(
                "Allow camera",
                color = Color.White,
            )
        }
}
