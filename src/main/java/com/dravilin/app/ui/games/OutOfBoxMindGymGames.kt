/*
 * Defines a hint button that opens its own dialog, plus a set of shared composable labels that
 * game screens pass into button and slot parameters. Labels typed with a RowScope receiver match a
 * Button's content lambda. Labels without a receiver fit slots typed as plain () -> Unit. None of
 * the labels hold state; only HintBtn keeps a flag that decides whether its dialog is shown.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Tapping the full-width button sets show to true, which composes an AlertDialog showing txt.
 * Dismissing outside the dialog and pressing "Got it" both set it back to false. The color
 * argument tints only the label text, while the button background always comes from BoxPanel.
 */
@Composable
internal fun HintBtn(txt: String, color: Color) {
    // The flag is held by remember, so each HintBtn call site has its own flag, and a
    // configuration change resets it to false.
    var show by remember { mutableStateOf(false) }
    Button(
        onClick = { show = true },
        modifier = Modifier.fillMaxWidth(),
        colors = ButtonDefaults.buttonColors(containerColor = BoxPanel),
        shape = RoundedCornerShape(10.dp),
        contentPadding = PaddingValues(12.dp)
    ) {
        Text("Hint", color = color, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
    // The dialog exists in composition only while show is true, so hiding it just means dropping
    // the flag.
    if (show) {
        AlertDialog(
            onDismissRequest = { show = false },
            title = { Text("Hint") },
            text = { Text(txt) },
            confirmButton = {
                Button(onClick = { show = false }) { Text("Got it") }
            }
        )
    }
}

// Button and slot labels shared by the game screens.
internal val BackLabel: @Composable RowScope.() -> Unit = {
    Text("Back", color = Color.White, fontWeight = FontWeight.Bold)
}

/**
 * The RowScope receiver lets this be handed straight to a Button as its content.
 */
internal val RefillHeartsLabel: @Composable RowScope.() -> Unit = {
    Text("Refill \uD83D\uDC9A Green Hearts & Retry", color = Color.White, fontWeight = FontWeight.Bold)
}

internal val GiveUpLabel: @Composable RowScope.() -> Unit = {
    Text("I Give Up (-1 \uD83D\uDC9A)", color = Color.White, fontWeight = FontWeight.Bold)
}

internal val RestartGameLabel: @Composable RowScope.() -> Unit = {
    Text("Restart Game", color = Color.White)
}

/**
 * This has no receiver, so it suits slots typed as plain () -> Unit rather than Button content.
 */
internal val SelectedReasoningLabel: @Composable () -> Unit = {
    Text("Selected reasoning")
}

internal val TryAgainLabel: @Composable RowScope.() -> Unit = {
    Text("Try Again \uD83D\uDD04", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
}

internal val BadIdeaLabel: @Composable () -> Unit = {
    Text("Deliberately bad idea")
}

internal val ReverseIdeaLabel: @Composable () -> Unit = {
    Text("Reverse it into a useful idea and explain why")
}

/**
 * The minus sign uses 42.sp against 36.sp for PlusLabel, so the two glyphs differ in size.
 */
internal val MinusLabel: @Composable () -> Unit = {
    Text("-", color = Color.Red, fontSize = 42.sp, fontWeight = FontWeight.Bold)
}

internal val PlusLabel: @Composable () -> Unit = {
    Text("+", color = Color.Red, fontSize = 36.sp, fontWeight = FontWeight.Bold)
}

/**
 * letterSpacing comes from the style, while the explicit color, size and weight arguments take
 * precedence over any matching style values.
 */
internal val RedSubmitLabel: @Composable RowScope.() -> Unit = {
    Text(
        "SUBMIT",
        color = Color.Red,
        fontSize = 24.sp,
        fontWeight = FontWeight.ExtraBold,
        style = TextStyle(letterSpacing = 4.sp)
    )
}

internal val InfoLabel: @Composable () -> Unit = {
    Text("i", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
}

internal val RetryLabel: @Composable RowScope.() -> Unit = {
    Text("Retry", color = Color.White)
}

/**
 * These bare labels set no color or size, so they take the enclosing Button's content color and
 * the default text style.
 */
internal val WinLabel: @Composable RowScope.() -> Unit = { Text("WIN") }

internal val BackspaceLabel: @Composable RowScope.() -> Unit = { Text("\u232B") }

internal val WLabel: @Composable RowScope.() -> Unit = { Text("W") }

internal val ILabel: @Composable RowScope.() -> Unit = { Text("I") }

internal val NLabel: @Composable RowScope.() -> Unit = { Text("N") }

internal val InvertLabel: @Composable RowScope.() -> Unit = { Text("INVERT") }

internal val OkLabel: @Composable RowScope.() -> Unit = { Text("OK") }

internal val APlusLabel: @Composable RowScope.() -> Unit = { Text("A+") }

internal val AMinusLabel: @Composable RowScope.() -> Unit = { Text("A-") }

internal val DenyLabel: @Composable RowScope.() -> Unit = { Text("DENY") }

internal val AllowLabel: @Composable RowScope.() -> Unit = { Text("ALLOW") }

internal val SubmitLabel: @Composable RowScope.() -> Unit = { Text("SUBMIT") }

internal val RotatePhoneLabel: @Composable RowScope.() -> Unit = { Text("ROTATE PHONE") }

internal val ContinueToQuestionLabel: @Composable RowScope.() -> Unit = {
    Text("Continue to Question", color = Color.White, fontSize = 18.sp)
}

/**
 * This label is white and bold, like the Back and Give Up labels.
 */
internal val ClaimRewardsLabel: @Composable RowScope.() -> Unit = {
    Text("Claim Rewards", color = Color.White, fontWeight = FontWeight.Bold)
}
