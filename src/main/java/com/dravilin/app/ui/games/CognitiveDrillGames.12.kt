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
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dravilin.app.utils.SoundEffects
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
private fun StroopColorGame(
    onGameFinished: (Int) -> Unit,
    onBack: () -> Unit
) {
    val colorMap = mapOf(
        "RED" to Color(0xFFEF4444),
        "GREEN" to Color(0xFF22C55E),
        "BLUE" to Color(0xFF3B82F6),
        "YELLOW" to Color(0xFFEAB308),
        "PURPLE" to Color(0xFFA855F7),
        "CYAN" to Color(0xFF06B6D4)
    )
    val allColorNames = colorMap.keys.toList()

    var score by remember { mutableStateOf(0) }
    var level by remember { mutableStateOf(1) }
    var feedback by remember { mutableStateOf("") }
    var feedbackColor by remember { mutableStateOf(Color.White) }
    var borderColor by remember { mutableStateOf(Color.Gray) }
    var currentWord by remember { mutableStateOf("") }
    var recentWords by remember { mutableStateOf(setOf<String>()) }
    var condition by remember { mutableStateOf("INK") }
    var isPlaying by remember { mutableStateOf(false) }
    var gameOver by remember { mutableStateOf(false) }
    var instruction by remember { mutableStateOf("Select the button matching the target condition!") }

    // Counted in 100 ms ticks: 28 ticks is 2.8 s, and the header shows timeLeft / 10f, so 28 reads
    // "2.8s".
    var timeLeft by remember { mutableStateOf(28) } // 2.8 seconds per round
    val scope = rememberCoroutineScope()

    // Shows a new color word drawn in a different ink color and picks the target condition.
    fun nextTurn() {
        val word = allColorNames.random()
        // The ink always differs from the word, so the INK and TEXT answers are never the same
        // button.
        val ink = allColorNames.filter { it != word }.random()
        // Only INK is asked at level 1; harder levels pick one of the three rules at random.
        condition = if (level == 1) "INK" else listOf("INK", "TEXT", "NOT").random()
        feedback = word
        feedbackColor = colorMap.getValue(ink)
        borderColor = Color.Gray
        currentWord = word
        // The NOT rule accepts any name outside this pair, so 4 of the 6 buttons are correct.
        recentWords = setOf(word, ink)
        timeLeft = 28
    }

    // Keyed on gameOver, so RETRY (gameOver true to false, isPlaying still true) restarts the
    // countdown. A correct answer does not restart it; nextTurn resets timeLeft to 28 and the
    // running loop keeps counting from there.
    LaunchedEffect(isPlaying, level, gameOver) {
        if (!isPlaying || gameOver) return@LaunchedEffect
        while (timeLeft > 0) {
            delay(100L)
            timeLeft -= 1
        }
        // Rechecked after the loop so a timeout cannot end a game that has already been stopped.
        if (timeLeft <= 0 && isPlaying && !gameOver) {
            gameOver = true
            SoundEffects.playErrorSound()
            instruction = "⏱️ TIME EXPIRED! GAME OVER!"
            delay(1200L)
            onGameFinished(score)
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0F172A))
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        DrillHeader(
            title = "Stroop Executive Control",
            subtitle = "Human-Speed Clamped: Read target condition carefully!",
            onBack = onBack
        )

        Spacer(modifier = Modifier.height(8.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(text = "Score: $score", color = Color(0xFF10B981), fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Text(text = "Level: $level", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            if (isPlaying && !gameOver) {
                Text(
                    text = "⏱️ ${timeLeft / 10f}s",
                    color = if (timeLeft < 10) Color(0xFFEF4444) else Color(0xFFF59E0B),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            }
        }

        Spacer(modifier = Modifier.height(12.dp))

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(
                    when (condition) {
                        "INK" -> Color(0xFF0284C7)
                        "TEXT" -> Color(0xFF7C3AED)
                        else -> Color(0xFFD97706)
                    }
                )
                .padding(vertical = 10.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = when (condition) {
                    "INK" -> "🎯 TAP THE INK COLOR!"
                    "TEXT" -> "🔤 TAP THE TEXT WORD!"
                    else -> "🚫 TAP ANY COLOR NOT SHOWN!"
                },
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.ExtraBold
            )
        }

        Spacer(modifier = Modifier.height(12.dp))

        Text(
            text = instruction,
            color = if (gameOver) Color(0xFFEF4444) else Color(0xFF38BDF8),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(12.dp))

        // Word Display Card
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .height(130.dp),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Color(0xFF1E293B)),
            border = BorderStroke(4.dp, borderColor)
        ) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = feedback.ifEmpty { "PRESS START" },
                    color = feedbackColor,
                    fontSize = 42.sp,
                    fontWeight = FontWeight.Black
                )
            }
        }

        Spacer(modifier = Modifier.height(16.dp))

        // Color Options Grid (6 choices)
        if (isPlaying && !gameOver) {
            // mapOf keeps insertion order, so the six buttons form 3 columns by 2 rows in colorMap
            // order.
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(150.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                itemsIndexed(allColorNames) { _, colorName ->
                    Button(
                        onClick = {
                            if (gameOver) return@Button
                            val correct = when (condition) {
                                "INK" -> colorMap[colorName] == feedbackColor
                                "TEXT" -> colorName == currentWord
                                else -> colorName !in recentWords
                            }
                            if (correct) {
                                score += 1
                                // Draws a fresh word and resets the timer to a full 2.8 s.
                                nextTurn()
                            } else {
                                gameOver = true
                                SoundEffects.playErrorSound()
                                borderColor = Color(0xFFEF4444)
                                instruction = "Wrong color! GAME OVER!"
                                // Waits 1.2 s so the error sound and red border are seen before
                                // leaving the screen.
                                scope.launch {
                                    delay(1200L)
                                    onGameFinished(score)
                                }
                            }
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = colorMap.getValue(colorName))
                    ) {
                        Text(colorName, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }

        Spacer(modifier = Modifier.weight(1f))

        if (!isPlaying) {
            // Start and Retry reset the same state; nextTurn sets timeLeft before the countdown
            // effect starts.
            Button(
                onClick = {
                    isPlaying = true
                    gameOver = false
                    level = 1
                    score = 0
                    nextTurn()
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2563EB))
            ) {
                Text("START EXECUTIVE TRAINING", fontWeight = FontWeight.Bold)
            }
        } else if (gameOver) {
            Button(
                onClick = {
                    isPlaying = true
                    gameOver = false
                    level = 1
                    score = 0
                    nextTurn()
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFEF4444))
            ) {
                Text("RETRY DRILL", fontWeight = FontWeight.Bold)
            }
        }
    }
}
