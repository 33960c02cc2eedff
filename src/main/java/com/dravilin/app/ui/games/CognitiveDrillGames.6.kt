package com.dravilin.app.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Number sequence memory game: a digit sequence is shown, then typed back by the player.
// The state holders are handed to startRound and submit, which update them.
@Composable
private fun NumberSequenceGame(onGameFinished: (Int) -> Unit, onBack: () -> Unit) {
    // Coroutines launched from this scope are cancelled when the game leaves the composition, so
    // timed work started by startRound or submit stops with it.
    val scope = rememberCoroutineScope()
    // Each value keeps its MutableState object as well as a delegated var, so writes through
    // either one trigger recomposition.
    val levelState = remember { mutableStateOf(1) }
    var level by levelState
    val scoreState = remember { mutableStateOf(0) }
    var score by scoreState
    val correctAnswerState = remember { mutableStateOf("") }
    var correctAnswer by correctAnswerState
    val currentSequenceState = remember { mutableStateOf("") }
    var currentSequence by currentSequenceState
    val playerAnswerState = remember { mutableStateOf("") }
    var playerAnswer by playerAnswerState
    val hiddenState = remember { mutableStateOf(false) }
    var hidden by hiddenState
    val statusState = remember { mutableStateOf("Memorize digits and type them back.") }
    var status by statusState

    Column(
        modifier = Modifier.fillMaxSize().background(Color(0xFF0F172A)).padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        DrillHeader("Number Sequence", "Train digit working memory capacity", onBack)

        Text(status, color = Color(0xFF38BDF8), fontSize = 14.sp, textAlign = TextAlign.Center)

        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
            horizontalArrangement = Arrangement.SpaceAround
        ) {
            Text("Level: $level", color = Color.White, fontWeight = FontWeight.Bold)
            Text("Score: $score", color = Color(0xFFF59E0B), fontWeight = FontWeight.Bold)
        }

        // Sequence Display UI
        Card(
            modifier = Modifier.fillMaxWidth().height(80.dp),
            colors = CardDefaults.cardColors(containerColor = Color(0xFF1E293B)),
            border = androidx.compose.foundation.BorderStroke(1.dp, Color(0xFF38BDF8))
        ) {
            Box(contentAlignment = Alignment.Center, modifier = Modifier.fillMaxSize()) {
                // An empty sequence means no digits are on display, so a prompt fills the card
                // instead.
                Text(if (currentSequence.isEmpty()) "Press Start" else currentSequence, color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold, letterSpacing = 4.sp)
            }
        }

        // Player Input
        if (!hidden && correctAnswer.isNotEmpty()) {
            // Answer entry and Submit appear only while hidden is false and correctAnswer is
            // non-empty.
            OutlinedTextField(
                value = playerAnswer,
                onValueChange = { if (it.length <= correctAnswer.length) playerAnswer = it },
                modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                placeholder = { Text("Type the digits") },
                colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Color.White, unfocusedTextColor = Color.White)
            )

            Button(
                onClick = {
                    submit(playerAnswerState, correctAnswerState, scoreState, levelState, statusState, scope, hiddenState, currentSequenceState)
                },
                modifier = Modifier.fillMaxWidth().padding(top = 12.dp).height(48.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2563EB))
            ) {
                Text("Submit")
            }
        }

        // The weight takes up the leftover height, which pins the Start or Finish button to the
        // bottom.
        Spacer(modifier = Modifier.weight(1f))

        // An empty correctAnswer is the state before the first round. Start shows only then, and
        // Finish replaces it once an answer exists.
        if (correctAnswer.isEmpty()) {
            Button(
                onClick = { startRound(scope, playerAnswerState, hiddenState, levelState, correctAnswerState, statusState, currentSequenceState) },
                modifier = Modifier.fillMaxWidth().height(48.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2563EB))
            ) {
                Text("Start")
            }
        } else {
            Button(
                onClick = { onGameFinished(score) },
                modifier = Modifier.fillMaxWidth().height(48.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF16A34A))
            ) {
                Text("Finish & Submit Score ($score)", color = Color.White, fontWeight = FontWeight.Bold)
            }
        }
    }
}
