package com.dravilin.app.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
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
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
private fun VerbalRecallGame(onGameFinished: (Int) -> Unit, onBack: () -> Unit) {
    // This pool of 12 terms feeds both the presented words and the eight answer options.
    val allTerms = listOf(
        "Focus", "Mind", "Clarity", "Memory", "Peace", "Logic", 
        "Vision", "Calm", "Wisdom", "Energy", "Brain", "Pulse"
    )
    val scope = rememberCoroutineScope()
    var level by remember { mutableStateOf(1) }
    var score by remember { mutableStateOf(0) }
    var presentedWords by remember { mutableStateOf<List<String>>(emptyList()) }
    var shuffledOptions by remember { mutableStateOf<List<String>>(emptyList()) }
    var selectedAnswers by remember { mutableStateOf<Set<String>>(emptySet()) }
    var isPresenting by remember { mutableStateOf(false) }
    var instructionText by remember { mutableStateOf("Memorize the presented words.") }

    fun startRound() {
        // While this flag is set, the option grid and Submit button stay hidden.
        isPresenting = true
        // Picks from the previous round are cleared so they cannot count toward the new one.
        selectedAnswers = emptySet()

        // take() stops at the list size, so from level 10 on all 12 terms are presented.
        val wordCount = level + 2 // level 1 -> 3 words, level 2 -> 4 words...
        val newPresented = allTerms.shuffled().take(wordCount)
        presentedWords = newPresented
        shuffledOptions = allTerms.shuffled().take(8)

        instructionText = "Watch and memorize the words..."

        // The timer runs in the composition's scope, so leaving the screen cancels it before the
        // switch to the options.
        scope.launch {
            delay(3500) // Give the user 3.5 seconds to read the words
            isPresenting = false
            instructionText = "Type or click the words you saw."
        }
    }

    fun checkAnswer() {
        val correct = presentedWords.filter { it in selectedAnswers }
        val wrongSelections = selectedAnswers.filter { it !in presentedWords }
        
        // Each recalled word earns 20 and each wrong pick costs 5; for example, 3 correct and 1
        // wrong give 55, while 0 correct and 2 wrong give -10.
        val roundScore = (correct.size * 20) - (wrongSelections.size * 5)
        // A negative round is clamped to 0, and the stored score is replaced by this round's
        // result rather than added to it.
        score = roundScore.coerceAtLeast(0)
        instructionText = "Accuracy: ${correct.size}/${presentedWords.size} words recalled correctly!"
        
        // The level rises only on a perfect round, with every presented word picked and no extra
        // picks.
        if (correct.size == presentedWords.size && wrongSelections.isEmpty()) {
            level++
        }
    }

    fun finishGame() {
        // Reports the current score, which is 0 if no answer was checked.
        onGameFinished(score)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0F172A))
            .padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        DrillHeader("Verbal Recall", "Recall presented verbal terms", onBack)
        
        Text(
            text = instructionText,
            fontSize = 14.sp,
            color = Color(0xFF38BDF8),
            textAlign = TextAlign.Center
        )

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 16.dp),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.Top
        ) {
            Text("Level: $level", color = Color.White, fontWeight = FontWeight.Bold)
            Text("Score: $score", color = Color(0xFFF59E0B), fontWeight = FontWeight.Bold)
        }

        // The word card and the option grid never show together, and the grid needs options, so
        // nothing is shown here before the first round.
        if (isPresenting) {
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 20.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFF1E293B))
            ) {
                Column(
                    modifier = Modifier.padding(20.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    presentedWords.forEach { word ->
                        Text(
                            text = word,
                            color = Color(0xFF38BDF8),
                            fontSize = 22.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.padding(vertical = 4.dp)
                        )
                    }
                }
            }
        } else if (shuffledOptions.isNotEmpty()) {
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                modifier = Modifier.height(260.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                itemsIndexed(shuffledOptions) { _, opt ->
                    val isChecked = opt in selectedAnswers
                    OutlinedButton(
                        onClick = {
                            selectedAnswers = if (isChecked) selectedAnswers - opt else selectedAnswers + opt
                        },
                        colors = ButtonDefaults.outlinedButtonColors(
                            containerColor = if (isChecked) Color(0xFF123524) else Color.Transparent,
                            contentColor = Color.White
                        ),
                        border = ButtonDefaults.outlinedButtonBorder.copy(
                            width = if (isChecked) 2.dp else 1.dp,
                            brush = androidx.compose.ui.graphics.SolidColor(if (isChecked) Color(0xFF34D399) else Color(0xFF334155))
                        )
                    ) {
                        Text(text = opt, color = if (isChecked) Color(0xFFA7F3D0) else Color.White, fontSize = 16.sp)
                    }
                }
            }

            Button(
                onClick = { checkAnswer() },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp)
                    .height(48.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2563EB))
            ) {
                Text("Submit Answers", color = Color.White, fontWeight = FontWeight.Bold)
            }
        }

        Spacer(modifier = Modifier.weight(1f))

        // Empty presentedWords means no round has started, and once one has, only the Finish
        // button is offered.
        if (presentedWords.isEmpty()) {
            Button(
                onClick = { startRound() },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2563EB))
            ) {
                Text("Start Verbal Recall", color = Color.White, fontWeight = FontWeight.Bold)
            }
        } else {
            Button(
                onClick = { finishGame() },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF16A34A))
            ) {
                Text("Finish & Submit Score ($score)", color = Color.White, fontWeight = FontWeight.Bold)
            }
        }
    }
}
