/*
 * A Compose colour-word game that picks three different colour words each turn, rotates through
 * three question modes, and judges taps on five word buttons. nextTurn writes all the turn state:
 * mode, target word, colours, expected answer and shown set. handleAnswer reads that state, then
 * either adds 10 points and deals the next turn or ends the game. A keyed countdown effect
 * restarts on every new round and ends the game when it reaches zero. The game reports the final
 * score through onGameFinished after a short delay, so the closing message stays visible.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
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

// Stroop colour game: each turn asks for the ink colour, the written word, or a colour
// that is not shown; one wrong answer ends the game.
@Composable
fun StroopColorGame(onGameFinished: (Int) -> Unit) {
    // Remembered scope for launching the delayed onGameFinished calls outside any effect, so those
    // calls outlive effect restarts.
    val scope = rememberCoroutineScope()
    
    val words = listOf("RED", "GREEN", "BLUE", "YELLOW", "ORANGE")
    // Maps each word to the colour used for the ink, the alternate text colour and the button
    // swatches.
    val colors = mapOf(
        "RED" to Color(0xFFEF4444),
        "GREEN" to Color(0xFF22C55E),
        "BLUE" to Color(0xFF3B82F6),
        "YELLOW" to Color(0xFFEAB308),
        "ORANGE" to Color(0xFFF59E0B)
    )

    // Counts correct answers; nextTurn uses round % 3 to choose the mode, so round 0 deals
    // NOT_SHOWN, 1 deals INK, 2 deals TEXT, and 3 starts the cycle again.
    var round by remember { mutableStateOf(0) }
    var score by remember { mutableStateOf(0) }
    // nextTurn resets this to 28 on every turn, so 15 holds only until the first turn is dealt.
    var timer by remember { mutableStateOf(15) }
    // The first nextTurn call replaces this starting value before any answer can be judged.
    var mode by remember { mutableStateOf("INK") } // "INK" or "TEXT" or "NOT_SHOWN"
    var targetWord by remember { mutableStateOf("") }
    var inkColor by remember { mutableStateOf(Color.White) }
    // Colour of a third word that differs from both the written word and the ink; TEXT mode draws
    // the word in it.
    var altColor by remember { mutableStateOf(Color.Gray) }
    var correctAnswer by remember { mutableStateOf("") }
    // Non-empty only in NOT_SHOWN mode, where it holds the written word and the ink name;
    // handleAnswer accepts any tap outside this set.
    var shownWords by remember { mutableStateOf(setOf<String>()) }
    var answerLocked by remember { mutableStateOf(false) }
    // Once true, handleAnswer ignores taps and the countdown loop stops.
    var gameOver by remember { mutableStateOf(false) }
    // A non-empty value replaces the puzzle text; the exact text "CORRECT! +10" is matched by the
    // clearing effect, and "CORRECT" selects the green colour.
    var feedback by remember { mutableStateOf("") }

    // Helper for next question
    fun nextTurn() {
        // Rerolls until word, ink and alt are three distinct words, for example word BLUE, ink
        // RED, alt YELLOW; five words leave room for this.
        val word = words.random()
        var ink = words.random()
        while (ink == word) { ink = words.random() }
        var alt = words.random()
        while (alt == word || alt == ink) { alt = words.random() }

        // Reads round after handleAnswer has already incremented it, so each correct answer moves
        // to the next mode in the cycle.
        mode = when (round % 3) {
            1 -> "INK"
            2 -> "TEXT"
            else -> "NOT_SHOWN"
        }

        targetWord = word
        // The lookup cannot miss because ink comes from words, but Map.get is nullable and so
        // needs a fallback.
        inkColor = colors[ink] ?: Color.White
        altColor = colors[alt] ?: Color.Gray

        when (mode) {
            "INK" -> {
                correctAnswer = ink
                shownWords = emptySet()
            }
            "TEXT" -> {
                correctAnswer = word
                shownWords = emptySet()
            }
            "NOT_SHOWN" -> {
                // Removes the two displayed names, leaving three candidates; for word RED and ink
                // BLUE these are GREEN, YELLOW and ORANGE.
                val hiddenWords = words - setOf(word, ink)
                correctAnswer = hiddenWords.random()
                shownWords = setOf(word, ink)
            }
        }
        // Each new turn gets a fresh 28-second budget.
        timer = 28
    }

    LaunchedEffect(Unit) {
        // Runs once when the game enters composition; the round check deals the first turn only at
        // the start.
        if (round == 0) nextTurn()
    }

    // Hides the "correct" message again so the next word becomes visible
    LaunchedEffect(round) {
        // This effect restarts with each round, which changes after every correct answer. The
        // second gameOver check keeps the game-over message from being wiped if the game ended
        // during the 600 ms wait.
        if (!gameOver && feedback == "CORRECT! +10") {
            delay(600)
            if (!gameOver) feedback = ""
        }
    }

    // Keyed on round, so a correct answer cancels the running countdown and starts a new one from
    // the reset value. Keyed on gameOver, so ending the game restarts the effect, and the loop
    // then exits at once.
    LaunchedEffect(round, gameOver) {
        while (timer > 0 && !gameOver) {
            delay(1000)
            timer--
        }
        // Reached only when the loop ran down to zero; a loop that exits because gameOver is
        // already true fails this check.
        if (timer == 0 && !gameOver && !answerLocked) {
            gameOver = true
            SoundEffects.playErrorSound()
            feedback = "⏳ TIME OUT! GAME OVER!"
            // Setting gameOver restarts this effect and cancels its coroutine at the next
            // suspension, so the 1-second delayed callback runs in the remembered scope instead.
            scope.launch {
                delay(1000)
                onGameFinished(score)
            }
        }
    }

    // Checks the tapped answer; a miss ends the game
    fun handleAnswer(ans: String) {
        if (!gameOver) {
            // In NOT_SHOWN mode any of the three hidden words counts as correct, not only
            // correctAnswer; with RED and BLUE shown, GREEN, YELLOW and ORANGE all pass.
            val isCorrect = if (mode == "NOT_SHOWN") {
                !shownWords.contains(ans)
            } else {
                ans == correctAnswer
            }

            if (isCorrect) {
                score += 10
                // Must come before nextTurn, because nextTurn picks the mode from round.
                round++
                SoundEffects.playCoinSound()
                feedback = "CORRECT! +10"
                nextTurn()
            } else {
                // A single miss ends the game; the click handler is not a coroutine, so the
                // delayed score report runs in the remembered scope.
                gameOver = true
                SoundEffects.playErrorSound()
                feedback = "❌ WRONG ANSWER! GAME OVER!"
                scope.launch {
                    delay(1200)
                    onGameFinished(score)
                }
            }
        }
    }

    // The else branch covers NOT_SHOWN.
    val instructionText = when (mode) {
        "INK" -> "Tap the exact COLOR the text is shown in. Ignore the word itself!"
        "TEXT" -> "Read the text word. Ignore the colors!"
        else -> "Tap the word color that is NOT shown. Ignore the texts and wording!"
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // Scoreboard
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = Color(0xFF1E293B)),
            shape = RoundedCornerShape(16.dp)
        ) {
            Row(
                modifier = Modifier.padding(12.dp).fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("Score: $score", color = Color.Cyan, style = MaterialTheme.typography.labelLarge)
                // The timer turns red at 3 seconds or less.
                Text("Timer: ${timer}s", color = if (timer <= 3) Color.Red else Color.Yellow, style = MaterialTheme.typography.labelLarge)
            }
        }

        Spacer(modifier = Modifier.padding(8.dp))

        // Tricky Caption
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .background(Color(0xFF334155))
                .padding(8.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = instructionText,
                color = Color.White,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
        }

        Spacer(modifier = Modifier.padding(12.dp))

        // Puzzle Card
        Card(
            modifier = Modifier.fillMaxWidth().aspectRatio(1.5f),
            colors = CardDefaults.cardColors(containerColor = Color(0xFF0F172A)),
            shape = RoundedCornerShape(24.dp)
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                // Feedback covers the puzzle for 600 ms after a correct answer and stays for good
                // after the game ends.
                if (feedback.isNotEmpty()) {
                    Text(
                        text = feedback,
                        color = if (feedback.contains("CORRECT")) Color(0xFF4ADE80) else Color.Red,
                        fontWeight = FontWeight.Black,
                        style = MaterialTheme.typography.headlineSmall,
                        textAlign = TextAlign.Center
                    )
                } else {
                    // INK and TEXT both show the written word, coloured by inkColor (the answer)
                    // or by altColor (a distractor). NOT_SHOWN shows the two shown names in white,
                    // word first, because setOf keeps insertion order.
                    Text(
                        text = if (mode == "INK") targetWord else if (mode == "TEXT") targetWord else shownWords.joinToString(" "),
                        color = if (mode == "INK") inkColor else if (mode == "TEXT") altColor else Color.White,
                        fontSize = 48.sp,
                        fontWeight = FontWeight.Black,
                        textAlign = TextAlign.Center
                    )
                    
                    // Only TEXT mode adds the note telling the player to ignore the colour.
                    if (mode == "TEXT") {
                        Spacer(modifier = Modifier.padding(8.dp))
                        Text(
                            text = "(Shown in Grey Text - Ignore it!)",
                            color = Color.Gray,
                            style = MaterialTheme.typography.bodySmall,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }
        }

        Spacer(modifier = Modifier.padding(24.dp))

        // Response Options
        if (mode == "INK") {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The first three words go in this row and the last two in the next, so each of
                // the five words gets exactly one button.
                words.take(3).forEach { opt ->
                    Button(
                        onClick = { handleAnswer(opt) },
                        modifier = Modifier.weight(1f).height(56.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1E293B), contentColor = Color.White),
                        shape = RoundedCornerShape(12.dp),
                        elevation = ButtonDefaults.buttonElevation(2.dp)
                    ) {
                        // RoundedCornerShape(50) rounds the corners by 50 percent, which turns the
                        // 12 dp box into a round swatch of the option's colour.
                        androidx.compose.foundation.layout.Box(modifier = Modifier.size(12.dp).background(colors[opt] ?: Color.Gray, RoundedCornerShape(50)))
                        Spacer(modifier = Modifier.padding(4.dp))
                        Text(opt, fontWeight = FontWeight.Bold)
                    }
                }
            }
            Spacer(modifier = Modifier.padding(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                words.takeLast(2).forEach { opt ->
                    Button(
                        onClick = { handleAnswer(opt) },
                        modifier = Modifier.weight(1f).height(56.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1E293B), contentColor = Color.White),
                        shape = RoundedCornerShape(12.dp),
                        elevation = ButtonDefaults.buttonElevation(2.dp)
                    ) {
                        androidx.compose.foundation.layout.Box(modifier = Modifier.size(12.dp).background(colors[opt] ?: Color.Gray, RoundedCornerShape(50)))
                        Spacer(modifier = Modifier.padding(4.dp))
                        Text(opt, fontWeight = FontWeight.Bold)
                    }
                }
            }
        } else {
            // TEXT / NOT_SHOWN mode options
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // TEXT and NOT_SHOWN buttons use the same 3 + 2 split but show no colour swatch,
                // only the word.
                words.take(3).forEach { opt ->
                    Button(
                        onClick = { handleAnswer(opt) },
                        modifier = Modifier.weight(1f).height(56.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1E293B), contentColor = Color.White),
                        shape = RoundedCornerShape(12.dp),
                        elevation = ButtonDefaults.buttonElevation(2.dp)
                    ) {
                        Text(opt, fontWeight = FontWeight.Bold)
                    }
                }
            }
            Spacer(modifier = Modifier.padding(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                words.takeLast(2).forEach { opt ->
                    Button(
                        onClick = { handleAnswer(opt) },
                        modifier = Modifier.weight(1f).height(56.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1E293B), contentColor = Color.White),
                        shape = RoundedCornerShape(12.dp),
                        elevation = ButtonDefaults.buttonElevation(2.dp)
                    ) {
                        Text(opt, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}
