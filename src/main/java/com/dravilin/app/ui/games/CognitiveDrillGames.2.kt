package com.dravilin.app.ui.games

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// ============================================================================
// 1. SIMON COLORS
// ============================================================================
@Composable
private fun SimonColorsGame(onGameFinished: (Int) -> Unit, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    // colors and colorNames are matched by index, and pad indices 0–3 select from both.
    val colors = listOf(Color(0xFFEF4444), Color(0xFF22C55E), Color(0xFF3B82F6), Color(0xFFEAB308))
    val colorNames = listOf("Red", "Green", "Blue", "Yellow")

    var sequence by remember { mutableStateOf<List<Int>>(emptyList()) }
    var activeIndex by remember { mutableStateOf<Int?>(null) }
    var lockedInputs by remember { mutableStateOf(false) }
    var currentStep by remember { mutableStateOf(0) }
    var score by remember { mutableStateOf(0) }
    var level by remember { mutableStateOf(0) }
    // Phase values are compared as exact strings throughout, so a renamed value must change in
    // every check.
    var gamePhase by remember { mutableStateOf("IDLE") } // IDLE, PLAYING, GAMEOVER
    var statusMessage by remember { mutableStateOf("Press Start to begin the Simon Colors challenge!") }

    fun startGame() {
        // Level n plays a sequence of n + 1 colors, starting from two.
        sequence = listOf(0, 1, 2, 3).shuffled().take(2)
        level = 1
        score = 0
        currentStep = 0
        gamePhase = "PLAYING"
        statusMessage = "Observe the flashing sequence!"
        scope.launch {
            delay(800L)
            // Each flash is 500 ms lit and 200 ms dark after an 800 ms lead-in. Two colors give
            // 800 + 2 × 700 = 2200 ms before inputs unlock.
            for (index in sequence) {
                activeIndex = index
                delay(500L)
                activeIndex = null
                delay(200L)
            }
            // Inputs open only once the whole sequence has played.
            lockedInputs = false
            statusMessage = "Repeat the sequence in order!"
        }
    }

    fun handlePadClick(index: Int) {
        if (lockedInputs || gamePhase != "PLAYING") return
        
        // Player presses reuse activeIndex for a 200 ms flash, the same highlight that playback
        // drives.
        activeIndex = index
        scope.launch {
            delay(200L)
            activeIndex = null
        }

        // currentStep indexes the next expected color. It resets to 0 only when a round completes
        // or a game starts.
        if (index == sequence[currentStep]) {
            if (currentStep + 1 == sequence.size) {
                lockedInputs = true
                statusMessage = "Correct! Listen to the next, longer sequence..."
                // Scoring and the level bump wait until after the 1000 ms pause, so the status
                // text shows before the sequence grows and replays.
                scope.launch {
                    delay(1000L)
                    currentStep = 0
                    level += 1
                    // A round is worth 5 per correct press before the last, plus 15 for completing
                    // it. At level 1 (two colors), that is 5 + 15 = 20.
                    score += 15
                    // The appended color may repeat an earlier one. Only the opening pair from
                    // shuffled().take(2) is guaranteed distinct.
                    sequence = sequence + listOf(0, 1, 2, 3).random()
                    
                    for (i in sequence) {
                        activeIndex = i
                        delay(500L)
                        activeIndex = null
                        delay(200L)
                    }
                    lockedInputs = false
                    statusMessage = "Repeat the sequence in order!"
                }
            } else {
                currentStep += 1
                score += 5
            }
        } else {
            // Inputs stay locked for the 1500 ms before GAMEOVER, so the failure message shows
            // while pads stay inactive.
            lockedInputs = true
            statusMessage = "Incorrect order! Game Over. Calculating final stats."
            scope.launch {
                delay(1500L)
                gamePhase = "GAMEOVER"
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0F172A))
            .padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        DrillHeader(
            "Simon Colors",
            "Memorize and repeat the flashing color sequence",
            onBack
        )

        Text(
            text = statusMessage,
            color = Color(0xFF38BDF8),
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(bottom = 16.dp)
        )

        Row(
            modifier = Modifier.fillMaxWidth().padding(bottom = 20.dp),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.Top
        ) {
            Text("Level: $level", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Text("Score: $score", color = Color(0xFFF59E0B), fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }

        // Puzzle Pads grid
        Column(
            modifier = Modifier.size(260.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Row(modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                listOf(0, 1).forEach { index ->
                    val baseColor = colors[index]
                    val isHighlighted = activeIndex == index
                    // The 150 ms fade is shorter than the 200 ms dark gap, so a pad returns to its
                    // base color before it lights again. This keeps a color repeated in a row
                    // visible as two separate flashes.
                    val animColor by animateColorAsState(
                        targetValue = if (isHighlighted) Color.White else baseColor,
                        animationSpec = tween(150),
                        label = "padAnim"
                    )
                    
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .clip(RoundedCornerShape(20.dp))
                            .background(animColor)
                            .border(3.dp, if (isHighlighted) Color.White else Color.Transparent, RoundedCornerShape(20.dp))
                            .clickable(enabled = !lockedInputs && gamePhase == "PLAYING") { handlePadClick(index) },
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = colorNames[index],
                            color = Color.Black.copy(alpha = 0.6f),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
            Row(modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                listOf(2, 3).forEach { index ->
                    val baseColor = colors[index]
                    val isHighlighted = activeIndex == index
                    val animColor by animateColorAsState(
                        targetValue = if (isHighlighted) Color.White else baseColor,
                        animationSpec = tween(150),
                        label = "padAnim"
                    )
                    
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .clip(RoundedCornerShape(20.dp))
                            .background(animColor)
                            .border(3.dp, if (isHighlighted) Color.White else Color.Transparent, RoundedCornerShape(20.dp))
                            .clickable(enabled = !lockedInputs && gamePhase == "PLAYING") { handlePadClick(index) },
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = colorNames[index],
                            color = Color.Black.copy(alpha = 0.6f),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }

        Spacer(modifier = Modifier.weight(1f))

        // The start button shows in both IDLE and GAMEOVER, and startGame resets level, score and
        // step for a replay.
        if (gamePhase != "PLAYING") {
            Button(
                onClick = { startGame() },
                modifier = Modifier.fillMaxWidth().height(48.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2563EB))
            ) {
                Text(if (gamePhase == "GAMEOVER") "Play Again" else "Start Game", color = Color.White, fontWeight = FontWeight.Bold)
            }
        }

        if (gamePhase == "GAMEOVER") {
            Spacer(modifier = Modifier.height(12.dp))
            // The score is submitted only after game over, and the shown value is the same one
            // passed to onGameFinished.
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
