/*
 * Holds fixed composable lambdas for the daily quiz screens as fields of one object, so each
 * lambda is created once and the same instance is passed on every recomposition. Lambdas with a
 * RowScope receiver are white text labels for row-shaped content slots. Lambdas with a
 * LazyItemScope receiver are section headers and empty-state messages meant to be emitted as lazy
 * list items. None of them reads state or takes parameters.
 */
package com.dravilin.app.ui.dailyquiz

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dravilin.app.ui.common.EmptyState
import com.dravilin.app.ui.common.dravilinText

// Static composable lambdas (button labels, section headers and empty states) used by the daily quiz screens.
internal object ComposableSingletons {

    /**
     * The 12dp spacer above and the 6dp spacer below set this title apart from the list items
     * around it inside a single lazy item.
     */
    val explanationsHeaderLambda: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(12.dp))
        Text(
            text = "Question Explanations",
            color = dravilinText,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(modifier = Modifier.height(6.dp))
    }

    /**
     * This lambda and backToLessonResultLambda render identical text but are separate instances,
     * so either can be changed without affecting the other.
     */
    val backToLessonLambda: @Composable RowScope.() -> Unit = {
        Text("Back to Lesson", color = Color.White)
    }

    val nextCheckpointLambda: @Composable RowScope.() -> Unit = {
        Text("Next Checkpoint", color = Color.White)
    }

    val backToCheckpointLambda: @Composable RowScope.() -> Unit = {
        Text("Back to Checkpoint", color = Color.White)
    }

    val backToLessonResultLambda: @Composable RowScope.() -> Unit = {
        Text("Back to Lesson", color = Color.White)
    }

    val retryCheckpointLambda: @Composable RowScope.() -> Unit = {
        Text("Retry Checkpoint Quiz", color = Color.White)
    }

    val returnToHubLambda: @Composable RowScope.() -> Unit = {
        Text("Return to Hub", color = Color.White)
    }

    val viewLeaderboardLambda: @Composable RowScope.() -> Unit = {
        Text("View Leaderboard", color = Color.White)
    }

    /**
     * The age, perspective and today headers all delegate to QuizHubSectionHeader with a title
     * string followed by a shorter descriptive string.
     */
    val ageHeaderLambda: @Composable LazyItemScope.() -> Unit = {
        QuizHubSectionHeader("Age-Based Situations", "Practice safe and thoughtful choices for your age group")
    }

    /**
     * Each section has its own empty-state lambda next to its header.
     */
    val emptyAgeQuizLambda: @Composable LazyItemScope.() -> Unit = {
        EmptyState(
            title = "No age quiz published for this range",
            body = "Age-based challenges for this range will appear here when an admin publishes them."
        )
    }

    val perspectiveHeaderLambda: @Composable LazyItemScope.() -> Unit = {
        QuizHubSectionHeader("Perspective Worlds", "Think as an alien, ant, animal, or another observer")
    }

    val emptyPerspectiveLambda: @Composable LazyItemScope.() -> Unit = {
        EmptyState(
            title = "No perspective quiz published yet",
            body = "Perspective-world challenges will appear here when an admin publishes them."
        )
    }

    val todayHeaderLambda: @Composable LazyItemScope.() -> Unit = {
        QuizHubSectionHeader("Today's Quizzes", "EQ, IQ, ethics, and personality training")
    }

    val emptyDailyQuizLambda: @Composable LazyItemScope.() -> Unit = {
        EmptyState("No live daily quiz", "Daily quizzes will appear when they are published.")
    }

    /**
     * Unlike the other labels, no color is set, so the text takes the content color supplied by
     * its surrounding scope.
     */
    val submitQuizLambda: @Composable RowScope.() -> Unit = { Text("Submit Quiz") }
}
