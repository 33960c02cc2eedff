/*
 * Text label lambdas for buttons, each held once in an object so all uses share one instance, with
 * a RowScope receiver that fits a Button's content slot.
 */
package com.dravilin.app.ui.checkup

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

/**
 * Button labels used on the mental health checkup screen.
 */
internal object ComposableSingletonsMentalHealthFragment {

    /**
     * Sets no color, size or line limit, so it follows the surrounding content color and text
     * style, unlike the other three.
     */
    val submitCheckupLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Submit Checkup",
        )
    }

    /**
     * White 12 sp text on one line, so longer text is clipped rather than wrapped.
     */
    val retakeQuizLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Retake Quiz",
            color = Color.White,
            fontSize = 12.sp,
            maxLines = 1,
        )
    }

    val contactExpertLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Contact Expert",
            color = Color.White,
            fontSize = 12.sp,
            maxLines = 1,
        )
    }

    val startJourneyLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Start Journey",
            color = Color.White,
            fontSize = 12.sp,
            maxLines = 1,
        )
    }
}
