package com.dravilin.app.ui.games

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Maps a game code to its drill screen; every drill gets the same finish and back callbacks.
 */
@Composable
fun WebsiteCognitiveDrillGameScreen(
    gameCode: String,
    onGameFinished: (score: Int) -> Unit,
    onBack: () -> Unit
) {
    // Unknown or empty codes fall back to Simon Colors, so every code renders a playable drill;
    // "simon" is accepted as an alias of "simon-colors".
    when (gameCode) {
        "simon-colors", "simon" -> SimonColorsGame(onGameFinished = onGameFinished, onBack = onBack)
        "math-rapid" -> MathRapidGame(onGameFinished = onGameFinished, onBack = onBack)
        "number-sequence" -> NumberSequenceGame(onGameFinished = onGameFinished, onBack = onBack)
        "image-prediction" -> ImagePredictionGame(onGameFinished = onGameFinished, onBack = onBack)
        "verbal-recall" -> VerbalRecallGame(onGameFinished = onGameFinished, onBack = onBack)
        "matching-pairs" -> MatchingPairsGame(onGameFinished = onGameFinished, onBack = onBack)
        "stroop-color" -> StroopColorGame(onGameFinished = onGameFinished, onBack = onBack)
        "reaction-speed" -> ReactionSpeedGame(onGameFinished = onGameFinished, onBack = onBack)
        else -> SimonColorsGame(onGameFinished = onGameFinished, onBack = onBack)
    }
}

@Composable
private fun DrillHeader(title: String, subtitle: String, onBack: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text column the width left after the button, so a long title wraps
        // instead of pushing the Esci button off screen.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Text(subtitle, color = Color(0xFF94A3B8), fontSize = 12.sp)
        }
        // Leaving here only calls onBack; no score is reported.
        Button(
            onClick = onBack,
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF334155))
        ) { Text("Esci") }
    }
}
