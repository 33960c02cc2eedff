/*
 * Holds three composable lambdas that each draw a white text label in a RowScope; as object
 * fields, each is created once and shared by every caller.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

internal object ComposableSingletonsRebuiltSoundRelaxGamesKt {
    internal val returnAllSoundsLambda: @Composable RowScope.() -> Unit = {
        Text("Return All Sounds to Pool", color = Color.White)
    }

    internal val clearMelodyLambda: @Composable RowScope.() -> Unit = {
        Text("Clear Melody", color = Color.White)
    }

    /**
     * Only this label sets a bold weight; the other two keep the default.
     */
    internal val backLambda: @Composable RowScope.() -> Unit = {
        Text("Back", color = Color.White, fontWeight = FontWeight.Bold)
    }
}
