/*
 * Holds fixed composable lambdas that draw the text for buttons and input labels in the mind-gym
 * game screens. Each val is created once, when the object is first used, so every caller that
 * passes one reuses the same lambda instance. Lambdas with a RowScope receiver fit a Button's
 * content slot, and those without a receiver fit plain composable slots such as a text field
 * label. There is no shared state, and the order of use does not matter.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

object ComposableSingletonsCreativeMindGymGames {
    /**
     * maxLines = 1 keeps the label on one line, cutting off extra text instead of wrapping it and
     * making the button taller.
     */
    internal val crossLabel: @Composable RowScope.() -> Unit = { Text("Cross", fontWeight = FontWeight.Bold, maxLines = 1) }

    internal val nextLabel: @Composable RowScope.() -> Unit = { Text("Next", color = Color.White, fontWeight = FontWeight.Bold, maxLines = 1) }

    internal val backLabel: @Composable RowScope.() -> Unit = { Text("Back", color = Color.White, fontWeight = FontWeight.Bold) }

    internal val resetFigureLabel: @Composable RowScope.() -> Unit = { Text("Reset Figure", color = Color.White) }

    /**
     * Unlike the other field labels, this one sets a fixed light colour instead of taking the
     * colour supplied by its container.
     */
    internal val explainIdeaFieldLabel: @Composable () -> Unit = { Text("Name and explain your idea", color = Color(0xFFCBD5E1)) }

    internal val creativeUseFieldLabel: @Composable () -> Unit = { Text("Enter a creative use") }

    /**
     * No colour is set, so the text uses the content colour of the button it is placed in.
     */
    internal val addLabel: @Composable RowScope.() -> Unit = { Text("Add") }

    internal val refillHeartsAndRetryLabel: @Composable RowScope.() -> Unit = { Text("Refill 💚 Green Hearts & Retry", color = Color.White, fontWeight = FontWeight.Bold) }

    internal val undoLabel: @Composable RowScope.() -> Unit = { Text("Undo ↩️", color = Color.White) }

    internal val resetWithIconLabel: @Composable RowScope.() -> Unit = { Text("Reset 🔄", color = Color.White) }

    internal val retryLevelLabel: @Composable RowScope.() -> Unit = { Text("Retry Level ⏱️", color = Color.White, fontWeight = FontWeight.Bold) }

    internal val speciesNameFieldLabel: @Composable () -> Unit = { Text("Name your species (min 3 chars)") }

    internal val sixWordStoryFieldLabel: @Composable () -> Unit = { Text("Enter your 6-word story") }

    internal val retryLabel: @Composable RowScope.() -> Unit = { Text("Retry", color = Color.White) }

    internal val resetLabel: @Composable RowScope.() -> Unit = { Text("Reset", color = Color.White) }

    internal val runLabel: @Composable RowScope.() -> Unit = { Text("Run", color = Color.White, fontWeight = FontWeight.Bold) }

    /**
     * Draws the same white "Reset" text as resetLabel.
     */
    internal val `lambda$-876758327`: @Composable RowScope.() -> Unit = { Text("Reset", color = Color.White) }

    internal val checkLabel: @Composable RowScope.() -> Unit = { Text("Check", color = Color.White, fontWeight = FontWeight.Bold) }

    internal val nextArrowLabel: @Composable RowScope.() -> Unit = { Text("Next ➜", color = Color.White, fontWeight = FontWeight.Bold) }

    internal val clearLabel: @Composable RowScope.() -> Unit = { Text("Clear", color = Color.White) }

    internal val ecosystemRuleFieldLabel: @Composable () -> Unit = { Text("Invent one ecosystem rule") }

    /**
     * Also draws the same white "Reset" text as resetLabel.
     */
    internal val `lambda$-1947937490`: @Composable RowScope.() -> Unit = { Text("Reset", color = Color.White) }
}
