/*
 * Keeps fixed Compose content for the checkpoint detail screen as lambda values on a singleton
 * object, each built once when the object initializes and shared by every use. Six of the seven
 * take a RowScope receiver, so they fit row-scoped content slots, and those six each draw one
 * fixed white label.
 */
package com.dravilin.app.ui.lessons

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object CheckpointDetailFragmentLambdas {
    internal val openPreviousCheckpoint: @Composable (RowScope.() -> Unit) = {
        Text("Open Previous Checkpoint", color = Color.White)
    }

    internal val back: @Composable (RowScope.() -> Unit) = {
        Text("Back", color = Color.White)
    }

    /**
     * Unlike its neighbours, this has no receiver and sets no color, so it fits slots typed as a
     * plain composable lambda and takes the default text color.
     */
    internal val yourReflection: @Composable () -> Unit = {
        Text("Your reflection")
    }

    internal val playGame: @Composable (RowScope.() -> Unit) = {
        Text("Play Game", color = Color.White)
    }

    internal val nextCheckpoint: @Composable (RowScope.() -> Unit) = {
        Text("Next Checkpoint", color = Color.White)
    }

    internal val finishReview: @Composable (RowScope.() -> Unit) = {
        Text("Finish Review", color = Color.White)
    }

    internal val startCheckpointQuiz: @Composable (RowScope.() -> Unit) = {
        Text("Start Checkpoint Quiz", color = Color.White)
    }
}
