/*
 * Holds fixed button and placeholder contents as composable lambdas stored in one object, so each
 * is built once when the object initialises and the same instance is returned on every read, not a
 * new lambda per recomposition. Most are RowScope extensions showing one white Text, matching the
 * row-scoped content slot of a Material 3 Button. Callers pass a member by reference; no state is
 * shared and call order does not matter.
 */
@file:Suppress("unused", "ktlint:standard:function-naming")

package com.dravilin.app.ui.games

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object ComposableSingletonsCognitiveDrillGames {
    /**
     * The 12sp size and normal weight set this label apart from the bold action labels below.
     */
    internal val backLabel: @Composable RowScope.() -> Unit =
        {
            Text(
                "Back",
                color = Color.White,
                fontSize = 12.sp,
            )
        }

    /**
     * These four backtick-named members render the same white bold Start Game text, but each is a
     * separate instance, so changing one affects only its own callers.
     */
    internal val `lambda$_1111235427`: @Composable RowScope.() -> Unit =
        {
            Text(
                "Start Game",
                color = Color.White,
                fontWeight = FontWeight.Bold,
            )
        }

    /**
     * It has no RowScope receiver, so it fits a plain composable slot; the gray colour makes it
     * read as a hint rather than an action.
     */
    internal val typeNumbersPlaceholder: @Composable () -> Unit =
        {
            Text(
                "Type numbers...",
                color = Color.Gray,
            )
        }

    internal val submitAnswerLabel: @Composable RowScope.() -> Unit =
        {
            Text(
                "Submit Answer",
                color = Color.White,
                fontWeight = FontWeight.Bold,
            )
        }

    internal val `lambda$_2074708567`: @Composable RowScope.() -> Unit =
        {
            Text(
                "Start Game",
                color = Color.White,
                fontWeight = FontWeight.Bold,
            )
        }

    internal val verifyWordsLabel: @Composable RowScope.() -> Unit =
        {
            Text(
                "Verify Words",
                color = Color.White,
                fontWeight = FontWeight.Bold,
            )
        }

    internal val `lambda$_1847958598`: @Composable RowScope.() -> Unit =
        {
            Text(
                "Start Game",
                color = Color.White,
                fontWeight = FontWeight.Bold,
            )
        }

    internal val `lambda$_1284588369`: @Composable RowScope.() -> Unit =
        {
            Text(
                "Start Game",
                color = Color.White,
                fontWeight = FontWeight.Bold,
            )
        }

    /**
     * Its 16sp size, shared with the Try Again label, makes these two larger than the other
     * labels, which keep the default text size.
     */
    internal val startExecutiveChallengeLabel: @Composable RowScope.() -> Unit =
        {
            Text(
                "Start Executive Challenge",
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
        }

    internal val tryAgainLabel: @Composable RowScope.() -> Unit =
        {
            Text(
                "Try Again",
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
        }
}
