/*
 * Holds the fixed Compose pieces of the lesson detail screen as lambda values on a singleton
 * object, each built once when the object initializes. The RowScope lambdas are row-scoped labels,
 * while the two LazyItemScope lambdas are whole lazy-list items: an empty-state message and a
 * section header.
 */
package com.dravilin.app.ui.lessons

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dravilin.app.ui.common.EmptyState
import com.dravilin.app.ui.common.dravilinText

internal object LessonDetailFragmentLambdas {
    internal val openExercise: @Composable (RowScope.() -> Unit) = {
        Text("Open Exercise", color = Color.White)
    }

    /**
     * A lazy-list item that hands a title and a message to the shared EmptyState composable.
     */
    internal val emptyExercises: @Composable LazyItemScope.() -> Unit = {
        EmptyState("No exercises found", "This lesson does not have special reflection exercises.")
    }

    internal val backToJourneyTop: @Composable (RowScope.() -> Unit) = {
        Text("Back to Journey", color = Color.White)
    }

    /**
     * The 16 dp spacer sits inside the same item, so the gap above the heading scrolls with it.
     */
    internal val lessonRoadmapHeader: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(16.dp))
        Text("📍 Lesson Roadmap & Checkpoints", modifier = Modifier.padding(vertical = 4.dp), color = dravilinText, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
    }

    /**
     * Shows the same text as backToJourneyTop but is its own value, so each placement can change
     * on its own.
     */
    internal val backToJourneyBottom: @Composable (RowScope.() -> Unit) = {
        Text("Back to Journey", color = Color.White)
    }

    /**
     * Sets no color, so this label takes the default content color instead of white.
     */
    internal val markComplete: @Composable (RowScope.() -> Unit) = {
        Text("Mark Complete")
    }

    /**
     * Draws bold 11 sp text, unlike the checkpoint screen's playGame label, which keeps the
     * default size.
     */
    internal val playGame: @Composable (RowScope.() -> Unit) = {
        Text("Play Game", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }
}
