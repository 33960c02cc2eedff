package com.dravilin.app.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Reaction speed drill screen. It uses these members declared elsewhere in this file:
//
// @Composable private fun DrillHeader(title: String, subtitle: String, onBack: () -> Unit)
// private fun phaseOf(phase: MutableState<String>): String
// private fun messageOf(message: MutableState<String>): String
// private fun scoreOf(score: MutableState<Int>): Int
// private fun startWait(scope: CoroutineScope, phase: MutableState<String>, message: MutableState<String>, startTime: MutableState<Long>)
// private fun handleTap(phase: MutableState<String>, message: MutableState<String>, startTime: MutableState<Long>, reactionTime: MutableState<Long>, score: MutableState<Int>)
// private fun submitScore(onGameFinished: (Int) -> Unit, score: MutableState<Int>)
@Composable
private fun ReactionSpeedGame(
    onGameFinished: (Int) -> Unit,
    onBack: () -> Unit
) {
    // The coroutine that startWait launches in this scope is cancelled when the screen leaves
    // composition, so a pending wait cannot change state after the user goes back.
    val scope = rememberCoroutineScope()
    // The phase strings must match the ones the helpers set exactly; any other value gets the dark
    // background and shows neither button.
    val phase = remember { mutableStateOf("IDLE") }
    // Plain remember, not rememberSaveable, so these values reset if the activity is recreated.
    val startTime = remember { mutableStateOf(0L) }
    val reactionTime = remember { mutableStateOf(0L) }
    val score = remember { mutableStateOf(0) }
    val message = remember { mutableStateOf("Tap when the screen turns GREEN!") }

    val bg = when (phaseOf(phase)) {
        "WAITING" -> Color(0xFF991B1B)
        "READY" -> Color(0xFF16A34A)
        else -> Color(0xFF0F172A)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(bg)
            .padding(20.dp)
            .clickable {
                // Taps count only while a round is running, including early taps during WAITING;
                // in IDLE and FINISHED only the buttons act.
                if (phaseOf(phase) == "WAITING" || phaseOf(phase) == "READY") {
                    handleTap(phase, message, startTime, reactionTime, score)
                }
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        DrillHeader("Reaction Speed", "Test millisecond reflex speed", onBack)

        Text(text = messageOf(message), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, modifier = Modifier.padding(top = 40.dp))

        Spacer(modifier = Modifier.weight(1f))

        // The start button is hidden during WAITING and READY, so a second wait cannot be started
        // over a running round.
        if (phaseOf(phase) == "IDLE" || phaseOf(phase) == "FINISHED") {
            Button(
                onClick = { startWait(scope, phase, message, startTime) },
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2563EB)),
                modifier = Modifier.fillMaxWidth().height(48.dp)
            ) {
                Text(if (phaseOf(phase) == "FINISHED") "Try Again" else "Start Test", color = Color.White, fontWeight = FontWeight.Bold)
            }
        }

        // Submitting is offered only after a round has finished.
        if (phaseOf(phase) == "FINISHED") {
            Spacer(modifier = Modifier.height(12.dp))
            Button(
                onClick = { submitScore(onGameFinished, score) },
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF16A34A)),
                modifier = Modifier.fillMaxWidth().height(48.dp)
            ) {
                Text("Finish & Submit Score (${scoreOf(score)})", color = Color.White, fontWeight = FontWeight.Bold)
            }
        }
    }
}
