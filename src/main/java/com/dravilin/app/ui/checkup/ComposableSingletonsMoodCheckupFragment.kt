/*
 * Follows the mental health labels' pattern: three white Text lambdas held once in an object and
 * passed as RowScope button content.
 */
package com.dravilin.app.ui.checkup

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

/**
 * Button labels used on the mood and routine checkup screen.
 */
internal object ComposableSingletonsMoodCheckupFragment {

    /**
     * The only bold label in this object.
     */
    val submitMoodCheckupLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Submit Mood & Routine Check-Up",
            color = Color.White,
            fontWeight = FontWeight.Bold,
        )
    }

    val goToHomeLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Go to Home",
            color = Color.White,
        )
    }

    /**
     * Unlike the mental health screen's retakeQuizLabel, this keeps the default size and has no
     * line limit.
     */
    val retakeQuizLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Retake Quiz",
            color = Color.White,
        )
    }
}
