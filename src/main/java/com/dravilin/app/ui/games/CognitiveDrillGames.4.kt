package com.dravilin.app.ui.games

import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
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
import kotlin.random.Random
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Image prediction drill: shows a sequence with one hidden emoji and asks the player to pick it
// from the answer options; the bottom button either starts a round or submits the score.
@Composable
private fun ImagePredictionGame(onGameFinished: (Int) -> Unit, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val emojis = listOf("🐶", "🐱", "🦊", "🐼", "🐵", "🐸", "🦁", "🐯", "🐷", "🐨", "🦄", "🐝")
    val level = remember { mutableStateOf(1) }
    val score = remember { mutableStateOf(0) }
    val sequence = remember { mutableStateOf<List<String>>(emptyList()) }
    val playerAttempt = remember { mutableStateOf<List<String>>(emptyList()) }
    val options = remember { mutableStateOf<List<String>>(emptyList()) }
    val missingEmoji = remember { mutableStateOf<String?>(null) }
    val isGameOver = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf("Press Start to begin Image Prediction!") }

    fun startRound() {
        isGameOver.value = false
        val currentLevel = level.value
        // Shuffling first keeps every emoji in a round distinct. Level 1 shows 3, level 4 shows 6,
        // and from level 10 on the length stays at 12 because take stops at the list's end.
        val currentSequence = emojis.shuffled().take(currentLevel + 2) // starts with 3 elements
        // Any slot from 0 to size - 1 can be hidden, including the first and last.
        val missingIndex = Random.nextInt(currentSequence.size)
        val missing = currentSequence[missingIndex]
        // Only the hidden slot becomes the placeholder. The real answer is kept in missingEmoji
        // for the option check.
        val shownSequence = currentSequence.mapIndexed { idx, e -> if (idx == missingIndex) "❓" else e }
        
        sequence.value = shownSequence
        missingEmoji.value = missing
        playerAttempt.value = emptyList()
        
        // Show answer options
        val optionsSet = mutableSetOf(missing)
        // The set rejects repeats, so this loop ends with exactly three distinct options. The
        // emoji list has more than three entries, so it always finishes. Distractors may also
        // appear elsewhere in the shown sequence.
        while (optionsSet.size < 3) {
            optionsSet.add(emojis[Random.nextInt(emojis.size)])
        }
        // mutableSetOf keeps insertion order, so without shuffling the correct answer would always
        // be the first button.
        options.value = optionsSet.shuffled()
        message.value = "What emoji belongs in the '❓' slot? Level $currentLevel"
        
        // Reveal the sequence briefly, then ask for the answer
        scope.launch {
            // The prompt stays up for 600 ms, then the sequence phase lasts 1500 ms.
            delay(600)
            playerAttempt.value = shownSequence
            message.value = "Watch the sequence and identify the missing emoji!"
            delay(1500)
            playerAttempt.value = emptyList()
            message.value = "Select the missing emoji from options below!"
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0F172A))
            .padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        DrillHeader("Image Prediction", "Recall the missing emoji in the sequence", onBack)
        Text(
            text = message.value,
            color = Color(0xFF38BDF8),
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(bottom = 16.dp)
        )

        Row(
            modifier = Modifier.fillMaxWidth().padding(bottom = 20.dp),
            horizontalArrangement = Arrangement.SpaceAround
        ) {
            Text("Level: ${level.value}", color = Color.White, fontWeight = FontWeight.Bold)
            Text("Score: ${score.value}", color = Color(0xFFF59E0B), fontWeight = FontWeight.Bold)
        }

        // Memory sequence row
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 24.dp),
            horizontalArrangement = Arrangement.SpaceEvenly
        ) {
            sequence.value.forEach { item ->
                Card(
                    colors = CardDefaults.cardColors(containerColor = Color(0xFF1E293B)),
                    modifier = Modifier.size(48.dp),
                    border = BorderStroke(1.dp, Color(0xFF334155))
                ) {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text(item, fontSize = 22.sp, color = Color.White)
                    }
                }
            }
        }

        // Answer options
        if (options.value.isNotEmpty()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly
            ) {
                options.value.forEach { emoji ->
                    Button(
                        onClick = {
                            if (emoji == missingEmoji.value) {
                                // Points scale with the level being cleared: levels 1, 2 and 3
                                // give 30, 60 and 90, so 180 in total. Level is raised only after
                                // scoring.
                                score.value += level.value * 30
                                level.value += 1
                                message.value = "Correct! Level ${level.value} unlocked!"
                                scope.launch {
                                    // The 800 ms pause leaves "Correct!" visible before startRound
                                    // replaces the message and sequence.
                                    delay(800)
                                    startRound()
                                }
                            } else {
                                message.value = "Incorrect! Sequence Recall Failed."
                                // Options are not cleared, so the bottom button switches to
                                // submitting the score.
                                isGameOver.value = true
                            }
                        },
                        modifier = Modifier.size(64.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF334155))
                    ) {
                        Text(emoji, fontSize = 24.sp)
                    }
                }
            }
        }

        // The weighted spacer takes the leftover height and pins the action button to the bottom.
        Spacer(modifier = Modifier.weight(1f))

        // Options are empty only before the first round. Once a round starts, the bottom button
        // always submits the score.
        if (!isGameOver.value && options.value.isEmpty()) {
            Button(
                onClick = { startRound() },
                modifier = Modifier.fillMaxWidth().height(48.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2563EB))
            ) {
                Text("Start Image Prediction!", color = Color.White, fontWeight = FontWeight.Bold)
            }
        } else {
            Button(
                onClick = { onGameFinished(score.value) },
                modifier = Modifier.fillMaxWidth().height(48.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF16A34A))
            ) {
                Text("Finish & Submit Score (${score.value})", color = Color.White, fontWeight = FontWeight.Bold)
            }
        }
    }
}
