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
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dravilin.app.utils.SoundEffects
import kotlinx.coroutines.delay

// State accessors for the Math Rapid game
private fun mathRapidLevel(level: MutableState<Int>): Int = level.value

private fun mathRapidScore(score: MutableState<Int>): Int = score.value

private fun mathRapidBoardText(boardText: MutableState<String>): String = boardText.value

private fun mathRapidCorrectAnswer(correctAnswer: MutableState<Int>): Int = correctAnswer.value

private fun mathRapidOptions(options: MutableState<List<Int>>): List<Int> = options.value

private fun setMathRapidOptions(options: MutableState<List<Int>>, value: List<Int>) {
    options.value = value
}

private fun mathRapidStatusText(statusText: MutableState<String>): String = statusText.value

private fun setMathRapidStatusText(statusText: MutableState<String>, value: String) {
    statusText.value = value
}

private fun mathRapidIsPlaying(isPlaying: MutableState<Boolean>): Boolean = isPlaying.value

private fun setMathRapidIsPlaying(isPlaying: MutableState<Boolean>, value: Boolean) {
    isPlaying.value = value
}

private fun mathRapidGameOver(gameOver: MutableState<Boolean>): Boolean = gameOver.value

private fun setMathRapidGameOver(gameOver: MutableState<Boolean>, value: Boolean) {
    gameOver.value = value
}

private fun mathRapidTimeLeft(timeLeft: MutableState<Int>): Int = timeLeft.value

private fun setMathRapidTimeLeft(timeLeft: MutableState<Int>, value: Int) {
    timeLeft.value = value
}

private fun mathRapidRoundId(roundId: MutableState<Int>): Int = roundId.value

private fun setMathRapidRoundId(roundId: MutableState<Int>, value: Int) {
    roundId.value = value
}

/**
 * Per-question time limit by level: levels 1–2 get 10 s, 3–6 get 8 s, 7–10 get 6 s, and every
 * level above 10 gets 4 s.
 */
private fun mathRapidTimeLimitSeconds(level: Int): Int = when {
    level <= 2  -> 10
    level <= 6  -> 8
    level <= 10 -> 6
    else        -> 4
}

private fun submitMathRapidScore(onGameFinished: (Int) -> Unit, score: MutableState<Int>) {
    // Raw points are divided by 20 and capped at 40, so a raw 390 submits 19 and any raw 800 or
    // more submits 40.
    val finalScore = (mathRapidScore(score) / 20).coerceAtMost(40)
    onGameFinished(finalScore)
}

private fun startMathRapidGame(
    level: MutableState<Int>,
    score: MutableState<Int>,
    gameOver: MutableState<Boolean>,
    isPlaying: MutableState<Boolean>,
    statusText: MutableState<String>,
    boardText: MutableState<String>,
    correctAnswer: MutableState<Int>,
    options: MutableState<List<Int>>,
    timeLeft: MutableState<Int>,
    roundId: MutableState<Int>,
) {
    setMathRapidLevel(level, 1)
    setMathRapidScore(score, 0)
    setMathRapidGameOver(gameOver, false)
    setMathRapidIsPlaying(isPlaying, true)
    setMathRapidStatusText(statusText, "Solve arithmetic equation rapidly!")
    setMathRapidBoardText(boardText, "")
    // Old options are cleared before the new problem is requested, so answers from the previous
    // game are never shown with the new board.
    setMathRapidOptions(options, emptyList())
    setMathRapidTimeLeft(timeLeft, mathRapidTimeLimitSeconds(1))
    // Starting a game always moves roundId off 0, so the countdown guard lets the new game's timer
    // run.
    setMathRapidRoundId(roundId, mathRapidRoundId(roundId) + 1)
    newMathRapidProblem(level, correctAnswer, boardText, options)
}

@Composable
private fun MathRapidGame(
    onGameFinished: (score: Int) -> Unit,
    onBack: () -> Unit,
) {
    val level = remember { mutableStateOf(1) }
    val score = remember { mutableStateOf(0) }
    val boardText = remember { mutableStateOf("") }
    val correctAnswer = remember { mutableStateOf(0) }
    val options = remember { mutableStateOf(emptyList<Int>()) }
    val isPlaying = remember { mutableStateOf(false) }
    val statusText = remember { mutableStateOf("Solve math equations rapidly!") }
    val gameOver = remember { mutableStateOf(false) }
    // Starts at the level-1 limit, 10 seconds, before any game is begun.
    val timeLeft = remember { mutableStateOf(mathRapidTimeLimitSeconds(mathRapidLevel(level))) }
    val roundId = remember { mutableStateOf(0) }

    // The countdown restarts whenever play starts or stops or roundId changes. Bumping roundId on
    // each correct answer cancels the running loop, so the new question's first tick gets a full
    // second.
    LaunchedEffect(mathRapidIsPlaying(isPlaying), mathRapidRoundId(roundId)) {
        // roundId 0 means no game has been started yet, so no countdown runs on first composition.
        if (!mathRapidIsPlaying(isPlaying) || mathRapidGameOver(gameOver) || mathRapidRoundId(roundId) == 0) {
            return@LaunchedEffect
        }
        while (mathRapidIsPlaying(isPlaying) && !mathRapidGameOver(gameOver) && mathRapidTimeLeft(timeLeft) > 0) {
            delay(1000)
            // State may have changed during the one-second sleep, by an answer or game over, so it
            // is checked again before taking a second off.
            if (mathRapidIsPlaying(isPlaying) && !mathRapidGameOver(gameOver) && mathRapidTimeLeft(timeLeft) > 0) {
                setMathRapidTimeLeft(timeLeft, mathRapidTimeLeft(timeLeft) - 1)
            }
        }
        // This only fires when the timer itself ran out. A wrong answer has already set gameOver,
        // so its message and tone are not repeated here.
        if (mathRapidIsPlaying(isPlaying) && !mathRapidGameOver(gameOver) && mathRapidTimeLeft(timeLeft) <= 0) {
            setMathRapidStatusText(statusText, "Time's up! Correct answer was ${mathRapidCorrectAnswer(correctAnswer)}")
            SoundEffects.playGameTone(frequency = 200.0, durationSeconds = 0.3)
            // Clearing the options hides the answer grid, so no tap can land after time runs out.
            setMathRapidOptions(options, emptyList())
            setMathRapidGameOver(gameOver, true)
            setMathRapidIsPlaying(isPlaying, false)
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().background(Color(0xFF0F172A)).padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        DrillHeader(
            title = "Math Rapid",
            subtitle = "Speed arithmetic calculation challenge",
            onBack = onBack,
        )
        Text(text = mathRapidStatusText(statusText), color = Color(0xFF38BDF8), fontSize = 14.sp, textAlign = TextAlign.Center)
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(text = "Level: ${mathRapidLevel(level)}", color = Color.White, fontWeight = FontWeight.Bold)
            Text(text = "Score: ${mathRapidScore(score)}", color = Color(0xFFF59E0B), fontWeight = FontWeight.Bold)
            // The time turns red at 5 seconds or less.
            Text(text = "Time: ${mathRapidTimeLeft(timeLeft)}s", color = if (mathRapidTimeLeft(timeLeft) <= 5) Color(0xFFEF4444) else Color(0xFFF59E0B), fontWeight = FontWeight.Bold)
        }
        // Question Display
        Card(
            modifier = Modifier.fillMaxWidth().height(100.dp),
            colors = CardDefaults.cardColors(containerColor = Color(0xFF1E293B)),
            border = BorderStroke(1.dp, Color(0xFFF59E0B))
        ) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(
                    text = mathRapidBoardText(boardText).ifEmpty { "Press Start" },
                    color = Color.White,
                    fontSize = 32.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
        // Options Selection Grid
        if (mathRapidOptions(options).isNotEmpty() && mathRapidIsPlaying(isPlaying)) {
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                modifier = Modifier.height(160.dp).padding(top = 16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                itemsIndexed(mathRapidOptions(options)) { _, option ->
                    Button(
                        onClick = {
                            if (mathRapidIsPlaying(isPlaying) && !mathRapidGameOver(gameOver)) {
                                // One wrong answer ends the whole game instead of skipping to the
                                // next question.
                                if (option == mathRapidCorrectAnswer(correctAnswer)) {
                                    // Each correct answer earns 30 plus 10 per second still left,
                                    // so answering with 7 s remaining adds 100.
                                    setMathRapidScore(score, mathRapidScore(score) + (30 + mathRapidTimeLeft(timeLeft) * 10))
                                    // The level goes up before the next problem is requested and
                                    // before the time is reset, so both use the new level.
                                    setMathRapidLevel(level, mathRapidLevel(level) + 1)
                                    SoundEffects.playScoreSound()
                                    newMathRapidProblem(level, correctAnswer, boardText, options)
                                    // The time is reset from the raised level, so levels 3, 7 and
                                    // 11 are where the limit first drops.
                                    setMathRapidTimeLeft(timeLeft, mathRapidTimeLimitSeconds(mathRapidLevel(level)))
                                    setMathRapidRoundId(roundId, mathRapidRoundId(roundId) + 1)
                                } else {
                                    setMathRapidStatusText(statusText, "Wrong Answer! Correct value: ${mathRapidCorrectAnswer(correctAnswer)}")
                                    setMathRapidGameOver(gameOver, true)
                                    setMathRapidIsPlaying(isPlaying, false)
                                    SoundEffects.playGameTone(frequency = 200.0, durationSeconds = 0.3)
                                }
                            }
                        },
                        modifier = Modifier.fillMaxWidth().height(48.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1D4ED8))
                    ) {
                        Text(text = option.toString(), color = Color.White, fontWeight = FontWeight.Bold, fontSize = 18.sp)
                    }
                }
            }
        }
        Spacer(modifier = Modifier.weight(1f))
        if (!mathRapidIsPlaying(isPlaying)) {
            Button(
                onClick = {
                    startMathRapidGame(
                        level = level,
                        score = score,
                        gameOver = gameOver,
                        isPlaying = isPlaying,
                        statusText = statusText,
                        boardText = boardText,
                        correctAnswer = correctAnswer,
                        options = options,
                        timeLeft = timeLeft,
                        roundId = roundId,
                    )
                },
                modifier = Modifier.fillMaxWidth().height(48.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2563EB)),
            ) {
                // After a game over the same button restarts from level 1 with score 0.
                Text(text = if (mathRapidGameOver(gameOver)) "Try Again" else "Start Game", color = Color.White, fontWeight = FontWeight.Bold)
            }
            if (mathRapidGameOver(gameOver)) {
                Spacer(modifier = Modifier.height(12.dp))
                Button(
                    onClick = { submitMathRapidScore(onGameFinished, score) },
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF16A34A)),
                ) {
                    Text(text = "Finish & Submit Score (${mathRapidScore(score)})", color = Color.White, fontWeight = FontWeight.Bold)
                }
            }
        } else {
            // The score can be submitted mid-game too, using the current raw score.
            Button(
                onClick = { submitMathRapidScore(onGameFinished, score) },
                modifier = Modifier.fillMaxWidth().height(48.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF16A34A)),
            ) {
                Text(text = "Finish & Submit Score (${mathRapidScore(score)})", color = Color.White, fontWeight = FontWeight.Bold)
            }
        }
    }
}
