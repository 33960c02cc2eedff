/*
 * Eight cognitive drill screens built with Jetpack Compose, selected by a game code string in
 * WebsiteCognitiveDrillGameScreen, with DrillHeader drawing the title row and back button for each
 * one. Every game keeps its progress in remembered Compose state. Timed steps such as flashes,
 * reveals and countdowns run in coroutines from rememberCoroutineScope or in a LaunchedEffect.
 * Each game reports one integer through onGameFinished, either from a finish button or, in Stroop,
 * shortly after the game ends. Number Sequence, Math Rapid and Reaction Speed pass their
 * MutableState holders to top-level helper functions that read and write them outside the
 * composable, so those helpers must receive the same holders the screen remembers. Math Rapid
 * divides and caps its raw points before submitting; the other games submit their score as
 * displayed.
 */
package com.dravilin.app.ui.games

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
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
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Picks the drill composable for a game code and passes both callbacks through unchanged; this
 * function holds no state of its own.
 */
@Composable
fun WebsiteCognitiveDrillGameScreen(
    gameCode: String,
    onGameFinished: (score: Int) -> Unit,
    onBack: () -> Unit
) {
    // Both "simon-colors" and "simon" open Simon Colors, and any code not listed here also falls
    // back to Simon Colors instead of failing.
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

/**
 * Shared top bar used by every drill: the title and subtitle sit on the left, and a button on the
 * right only invokes onBack. It changes no game state and submits no score.
 */
@Composable
private fun DrillHeader(title: String, subtitle: String, onBack: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weight gives the text column all the width the button leaves, so a long title wraps
        // instead of pushing the button off the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Text(subtitle, color = Color(0xFF94A3B8), fontSize = 12.sp)
        }
        // onBack is passed on as is, so leaving a drill this way submits nothing.
        Button(
            onClick = onBack,
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF334155))
        ) { Text("Esci") }
    }
}

// ============================================================================
// 1. SIMON COLORS
// ============================================================================
@Composable
private fun SimonColorsGame(onGameFinished: (Int) -> Unit, onBack: () -> Unit) {
    // Playback and delayed transitions run in this scope, which is tied to the composable, so they
    // are cancelled if the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Pads are addressed by index 0 to 3 throughout: the sequence stores indices, so colors and
    // colorNames must keep the same length and order for one index to pick a matching colour and
    // label.
    val colors = listOf(Color(0xFFEF4444), Color(0xFF22C55E), Color(0xFF3B82F6), Color(0xFFEAB308))
    val colorNames = listOf("Red", "Green", "Blue", "Yellow")

    // Pad indices the player must repeat in order. The sequence starts with two distinct pads and
    // grows by one random pad after each completed round, and that pad may repeat an earlier one.
    var sequence by remember { mutableStateOf<List<Int>>(emptyList()) }
    // Index of the pad currently lit, or null. Both the playback loops and the player's own taps
    // set it, and each pad compares it with its own index to decide whether to draw white.
    var activeIndex by remember { mutableStateOf<Int?>(null) }
    // True while a sequence plays or a transition is pending. The pads are disabled and
    // handlePadClick ignores taps while it is set.
    var lockedInputs by remember { mutableStateOf(false) }
    // Position in the sequence of the next pad the player must press. It returns to 0 only when a
    // new round starts.
    var currentStep by remember { mutableStateOf(0) }
    var score by remember { mutableStateOf(0) }
    var level by remember { mutableStateOf(0) }
    // The phase is compared by literal value: "PLAYING" enables the pads, "GAMEOVER" shows the
    // submit button, and any phase other than PLAYING shows the start button.
    var gamePhase by remember { mutableStateOf("IDLE") } // IDLE, PLAYING, GAMEOVER
    var statusMessage by remember { mutableStateOf("Press Start to begin the Simon Colors challenge!") }

    // Resets level, score and step, then plays the opening two-pad sequence. Inputs stay locked
    // until the playback coroutine finishes after 800 ms plus 700 ms per pad, which is 2200 ms for
    // the first round.
    fun startGame() {
        // Shuffling the four indices and taking two guarantees that the opening pads differ, for
        // example [2, 0].
        sequence = listOf(0, 1, 2, 3).shuffled().take(2)
        level = 1
        score = 0
        currentStep = 0
        gamePhase = "PLAYING"
        lockedInputs = true
        statusMessage = "Observe the flashing sequence!"
        scope.launch {
            delay(800L)
            // Each pad lights for 500 ms and then goes dark for 200 ms, so two equal pads in a row
            // still appear as separate flashes.
            for (index in sequence) {
                activeIndex = index
                delay(500L)
                activeIndex = null
                delay(200L)
            }
            // Inputs unlock only after the loop ends, so taps made during playback are never
            // checked against the sequence.
            lockedInputs = false
            statusMessage = "Repeat the sequence in order!"
        }
    }

    // Checks one tap against sequence[currentStep]. A middle step adds 5 and advances, the last
    // step starts the next round, and any mismatch ends the game.
    fun handlePadClick(index: Int) {
        // This guard works alongside the disabled clickable, so a tap that arrives after inputs
        // were locked still has no effect.
        if (lockedInputs || gamePhase != "PLAYING") return
        
        // Lights the tapped pad for 200 ms as feedback. The flash runs in its own coroutine and
        // does not wait for the check below.
        activeIndex = index
        scope.launch {
            delay(200L)
            activeIndex = null
        }

        // currentStep is always a valid index here, because it resets to 0 with each new sequence
        // and only advances while currentStep + 1 is below sequence.size.
        if (index == sequence[currentStep]) {
            // The last step earns no 5 points; the round is rewarded with 15 after the pause
            // instead. A two-pad round therefore gives 5 + 15 = 20 and raises level 1 to 2.
            if (currentStep + 1 == sequence.size) {
                lockedInputs = true
                statusMessage = "Correct! Listen to the next, longer sequence..."
                scope.launch {
                    // After a 1000 ms pause the step resets, level and score rise, one random pad
                    // is appended, and the whole longer sequence replays from the start before
                    // input reopens.
                    delay(1000L)
                    currentStep = 0
                    level += 1
                    score += 15
                    // random() may pick the same pad as the last one, so [2, 0] can become [2, 0,
                    // 0].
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
            // Locking right away stops further taps during the 1500 ms before the phase changes.
            // Until then the phase is still PLAYING, so neither the start button nor the submit
            // button is shown.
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
            // The top row holds pads 0 and 1 and the bottom row pads 2 and 3. Both rows use the
            // same drawing and click code and differ only in their indices.
            Row(modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                listOf(0, 1).forEach { index ->
                    val baseColor = colors[index]
                    val isHighlighted = activeIndex == index
                    // The colour fades to white over 150 ms while the pad is lit and fades back
                    // when activeIndex moves on, which fits well inside a 500 ms playback flash.
                    val animColor by animateColorAsState(
                        targetValue = if (isHighlighted) Color.White else baseColor,
                        animationSpec = tween(150),
                        label = "padAnim"
                    )
                    
                    // The clickable is enabled under the same condition that handlePadClick
                    // checks, so locked pads ignore taps before the handler is reached.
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

        // Start and Play Again both call startGame, which resets every counter, so an earlier
        // score is lost unless it was submitted first.
        if (gamePhase != "PLAYING") {
            Button(
                onClick = { startGame() },
                modifier = Modifier.fillMaxWidth().height(48.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2563EB))
            ) {
                Text(if (gamePhase == "GAMEOVER") "Play Again" else "Start Game", color = Color.White, fontWeight = FontWeight.Bold)
            }
        }

        // Submitting is offered only after game over, and it sends the score as shown, with no
        // scaling.
        if (gamePhase == "GAMEOVER") {
            Spacer(modifier = Modifier.height(12.dp))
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

// Image prediction drill: shows a sequence with one hidden emoji and asks the player to pick it
// from the answer options; the bottom button either starts a round or submits the score.
@Composable
private fun ImagePredictionGame(onGameFinished: (Int) -> Unit, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Twelve distinct emojis. A round draws level + 2 of them without repeats, so a level 1 round
    // uses 3 and a level 4 round uses 6.
    val emojis = listOf("🐶", "🐱", "🦊", "🐼", "🐵", "🐸", "🦁", "🐯", "🐷", "🐨", "🦄", "🐝")
    val level = remember { mutableStateOf(1) }
    val score = remember { mutableStateOf(0) }
    // The round as shown to the player, with the hidden slot replaced by the question mark.
    val sequence = remember { mutableStateOf<List<String>>(emptyList()) }
    // Written only by startRound and its reveal coroutine. It is emptied at round start, filled
    // with the full sequence after 600 ms, and emptied again 1500 ms later.
    val playerAttempt = remember { mutableStateOf<List<String>>(emptyList()) }
    val options = remember { mutableStateOf<List<String>>(emptyList()) }
    // The correct answer for the current round. It is set to null as soon as a correct pick is
    // made, which makes further taps return early until startRound sets the next answer.
    val missingEmoji = remember { mutableStateOf<String?>(null) }
    // Set by a wrong pick. It blocks further option taps and keeps the submit button on screen.
    val isGameOver = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf("Press Start to begin Image Prediction!") }

    // Builds one round: it picks the sequence and the hidden slot, builds three options, and then
    // reveals the full sequence briefly in a coroutine. It does not change level or score.
    fun startRound() {
        isGameOver.value = false
        val currentLevel = level.value
        val currentSequence = emojis.shuffled().take(currentLevel + 2) // starts with 3 elements
        // Example: level 1 draws three emojis and a missingIndex from 0 to 2. If the index is 1,
        // the row shows the first emoji, then the question mark, then the third emoji.
        val missingIndex = Random.nextInt(currentSequence.size)
        val missing = currentSequence[missingIndex]
        val shownSequence = currentSequence.mapIndexed { idx, e -> if (idx == missingIndex) "❓" else e }
        
        sequence.value = shownSequence
        missingEmoji.value = missing
        playerAttempt.value = emptyList()
        
        // Show answer options
        val optionsSet = mutableSetOf(missing)
        // The set starts with the answer, so the loop adds two other emojis. A pick already in the
        // set does not grow it, and the loop just tries again. Distractors may come from the
        // round's own sequence or from the unused emojis.
        while (optionsSet.size < 3) {
            optionsSet.add(emojis[Random.nextInt(emojis.size)])
        }
        // mutableSetOf keeps insertion order, so without this shuffle the answer would always be
        // the first option.
        options.value = optionsSet.shuffled()
        message.value = "What emoji belongs in the '❓' slot? Level $currentLevel"
        
        // Reveal the sequence briefly, then ask for the answer
        scope.launch {
            // After 600 ms the full sequence replaces the masked row for 1500 ms, and then the
            // masked row returns.
            delay(600)
            playerAttempt.value = currentSequence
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
            // While the sequence is revealed, playerAttempt holds it unmasked.
            playerAttempt.value.ifEmpty { sequence.value }.forEach { item ->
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
                // Each option button checks the pick against missingEmoji. After a wrong pick the
                // options stay on screen, but isGameOver makes their taps do nothing.
                options.value.forEach { emoji ->
                    Button(
                        onClick = {
                            if (isGameOver.value || missingEmoji.value == null) return@Button
                            if (emoji == missingEmoji.value) {
                                // Points grow with the level before it is raised: correct picks at
                                // levels 1, 2 and 3 add 30, 60 and 90, for 180 in total.
                                score.value += level.value * 30
                                level.value += 1
                                // Clearing the answer here blocks a second tap from scoring the
                                // same round during the 800 ms before the next round starts.
                                missingEmoji.value = null
                                message.value = "Correct! Level ${level.value} unlocked!"
                                scope.launch {
                                    delay(800)
                                    startRound()
                                }
                            } else {
                                // A wrong pick ends the game but keeps level and score, which stay
                                // available for submission.
                                message.value = "Incorrect! Sequence Recall Failed."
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

        Spacer(modifier = Modifier.weight(1f))

        // options is empty only before the first round, because startRound always fills it with
        // three entries and nothing here clears it. From the first round on, this shows the submit
        // button instead of Start.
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

// Number sequence memory game: a digit sequence is shown, then typed back by the player.
// The state holders are handed to startRound and submit, which update them.
@Composable
private fun NumberSequenceGame(onGameFinished: (Int) -> Unit, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Each value has both a MutableState holder, passed to the top-level helpers, and a delegated
    // var for reading in this composable. Both refer to the same state, so a write through either
    // one is seen by the other.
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
            border = BorderStroke(1.dp, Color(0xFF38BDF8))
        ) {
            Box(contentAlignment = Alignment.Center, modifier = Modifier.fillMaxSize()) {
                // Shows the digits while the player memorizes them, then the same number of
                // bullets, so the player still sees how many digits to type.
                Text(if (currentSequence.isEmpty()) "Press Start" else currentSequence, color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold, letterSpacing = 4.sp)
            }
        }

        // Player Input
        if (!hidden && correctAnswer.isNotEmpty()) {
            // The input appears only once the sequence is masked. onValueChange drops any edit
            // longer than the answer, so for a 3-digit answer a fourth character is refused.
            OutlinedTextField(
                value = playerAnswer,
                onValueChange = { if (it.length <= correctAnswer.length) playerAnswer = it },
                modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                placeholder = { Text("Type the digits") },
                colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Color.White, unfocusedTextColor = Color.White)
            )

            // submit takes the holders in a different parameter order from startRound, and both
            // are matched by position, so the arguments must be reordered with care when either
            // call is edited.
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

        Spacer(modifier = Modifier.weight(1f))

        // correctAnswer is empty only before the first round and is never cleared once set, so
        // after that only the submit-score button shows.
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

/**
 * Plain accessors over the state holders. Each one reads or writes value directly and adds no
 * checks.
 */
private fun getLevel(state: MutableState<Int>): Int {
    return state.value
}

private fun setLevel(state: MutableState<Int>, level: Int) {
    state.value = level
}

private fun getScore(state: MutableState<Int>): Int {
    return state.value
}

private fun setScore(state: MutableState<Int>, score: Int) {
    state.value = score
}

private fun getCorrectAnswer(state: MutableState<String>): String {
    return state.value
}

private fun getCurrentSequence(state: MutableState<String>): String {
    return state.value
}

private fun getPlayerAnswer(state: MutableState<String>): String {
    return state.value
}

private fun isHidden(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setHidden(state: MutableState<Boolean>, hidden: Boolean) {
    state.value = hidden
}

private fun getStatusText(state: MutableState<String>): String {
    return state.value
}

private fun setStatusText(state: MutableState<String>, text: String) {
    state.value = text
}

private fun setPlayerAnswer(state: MutableState<String>, text: String) {
    state.value = text
}

private fun setCorrectAnswer(state: MutableState<String>, text: String) {
    state.value = text
}

private fun setCurrentSequence(state: MutableState<String>, text: String) {
    state.value = text
}

// Shows a new random digit sequence for a while, then masks it and waits for input.
private fun startRound(
    scope: CoroutineScope,
    playerAnswer: MutableState<String>,
    hidden: MutableState<Boolean>,
    level: MutableState<Int>,
    correctAnswer: MutableState<String>,
    statusText: MutableState<String>,
    currentSequence: MutableState<String>
) {
    // Every step, including clearing the old answer, runs inside the launched coroutine, so the
    // changes apply when the coroutine runs and not during the click that called startRound.
    scope.launch {
        setPlayerAnswer(playerAnswer, "")
        // Setting hidden to true removes the input field, not the digits. It becomes false only
        // after the digits are masked.
        setHidden(hidden, true)
        // The length is level + 2, capped at 8: level 1 gives 3 digits, level 5 gives 7, and level
        // 6 and above all give 8.
        val len = minOf(getLevel(level) + 2, 8)
        // Each digit is drawn on its own, so repeats and a leading zero are possible, for example
        // "071".
        val digits = (0 until len).map { Random.nextInt(10) }
        val s = digits.joinToString("")
        setCorrectAnswer(correctAnswer, s)
        setStatusText(statusText, "Memorize the digits!")
        setCurrentSequence(currentSequence, s)
        // Display time grows with length: 1000 + 3 × 400 = 2200 ms for three digits, up to 4200 ms
        // for eight.
        delay(1000 + len * 400L)
        setCurrentSequence(currentSequence, "•".repeat(len))
        setHidden(hidden, false)
        setStatusText(statusText, "Enter the digit sequence:")
    }
}

/**
 * Compares the typed text with the answer as strings, so "071" matches only "071" and "71" fails.
 * A correct answer scores and starts the next round at once; a wrong one hides the input and
 * reveals the answer.
 */
private fun submit(
    playerAnswer: MutableState<String>,
    correctAnswer: MutableState<String>,
    score: MutableState<Int>,
    level: MutableState<Int>,
    statusText: MutableState<String>,
    scope: CoroutineScope,
    hidden: MutableState<Boolean>,
    currentSequence: MutableState<String>
) {
    if (getPlayerAnswer(playerAnswer) == getCorrectAnswer(correctAnswer)) {
        // Each correct round adds a flat 15 points, whatever its length.
        setScore(score, getScore(score) + 15)
        setLevel(level, getLevel(level) + 1)
        SoundEffects.playCoinSound()
        // The level is read back after setLevel, so the message names the new level, for example
        // "Moving to Level 2" after level 1.
        setStatusText(statusText, "Correct! Moving to Level ${getLevel(level)}")
        startRound(scope, playerAnswer, hidden, level, correctAnswer, statusText, currentSequence)
    } else {
        SoundEffects.playGameTone(200.0, 0.3)
        // Setting hidden removes the input and its Submit button. correctAnswer stays set, so the
        // screen keeps showing only the submit-score button.
        setHidden(hidden, true)
        setStatusText(statusText, "Wrong! Sequence was ${getCorrectAnswer(correctAnswer)}")
    }
}

/**
 * Reads the score at call time, so the callback gets the value current when the player taps, not
 * the value from when the screen was composed.
 */
private fun invokeWithScore(function: (Int) -> Unit, state: MutableState<Int>) {
    function(getScore(state))
}

@Composable
private fun VerbalRecallGame(onGameFinished: (Int) -> Unit, onBack: () -> Unit) {
    // Twelve terms. Each round draws distinct ones from this list, and answers are compared with
    // these strings exactly.
    val allTerms = listOf(
        "Focus", "Mind", "Clarity", "Memory", "Peace", "Logic", 
        "Vision", "Calm", "Wisdom", "Energy", "Brain", "Pulse"
    )
    val scope = rememberCoroutineScope()
    var level by remember { mutableStateOf(1) }
    var score by remember { mutableStateOf(0) }
    // The words shown this round. Once non-empty it stays set, which switches the bottom button
    // from Start to submit.
    var presentedWords by remember { mutableStateOf<List<String>>(emptyList()) }
    // The options grid. checkAnswer empties it, which hides the grid and the Submit Answers button
    // between rounds and after the game ends.
    var shuffledOptions by remember { mutableStateOf<List<String>>(emptyList()) }
    // Toggled per option. checkAnswer compares it with presentedWords by exact string.
    var selectedAnswers by remember { mutableStateOf<Set<String>>(emptySet()) }
    // True during the 3.5 s display. While it is set the word card shows and the options grid is
    // hidden.
    var isPresenting by remember { mutableStateOf(false) }
    var instructionText by remember { mutableStateOf("Memorize the presented words.") }

    // Starts a round at the current level: it draws the words, builds the options, and shows the
    // words until the delayed coroutine switches to the options grid.
    fun startRound() {
        isPresenting = true
        selectedAnswers = emptySet()

        val wordCount = level + 2 // level 1 -> 3 words, level 2 -> 4 words...
        // Example: level 1 draws three words and five other terms fill the grid to eight; level 3
        // draws five words and adds three others.
        val newPresented = allTerms.shuffled().take(wordCount)
        presentedWords = newPresented
        // The presented words are always among the options, filled up with other terms to eight.
        shuffledOptions = (newPresented + (allTerms - newPresented.toSet()).shuffled()).take(maxOf(8, wordCount)).shuffled()

        instructionText = "Watch and memorize the words..."

        scope.launch {
            delay(3500) // Give the user 3.5 seconds to read the words
            // The grid's branch needs isPresenting to be false, so the options appear only once
            // this flag clears.
            isPresenting = false
            instructionText = "Type or click the words you saw."
        }
    }

    // Scores the current selection against the presented words. It is called only from Submit
    // Answers, which is shown only while the options grid is.
    fun checkAnswer() {
        val correct = presentedWords.filter { it in selectedAnswers }
        val wrongSelections = selectedAnswers.filter { it !in presentedWords }
        
        // Example: 3 correct picks and 1 wrong pick give 60 − 5 = 55; 1 correct and 5 wrong give
        // −5, which adds 0.
        val roundScore = (correct.size * 20) - (wrongSelections.size * 5)
        // A negative round is clamped to 0 and added to the score. Clearing the options ends the
        // round, so it cannot be scored twice.
        score += roundScore.coerceAtLeast(0)
        shuffledOptions = emptyList()
        // presentedWords is kept, so the accuracy line and the submit button remain after the grid
        // is cleared.
        instructionText = "Accuracy: ${correct.size}/${presentedWords.size} words recalled correctly!"
        
        // The level rises only on a perfect round, with every presented word picked and no extra
        // picks, and the next, longer round follows; any other round ends the game.
        if (correct.size == presentedWords.size && wrongSelections.isEmpty()) {
            // The level rises before the delay, so the next round draws one more word: a perfect
            // level 1 round leads to a level 2 round of four words.
            level++
            scope.launch {
                delay(1500)
                startRound()
            }
        }
    }

    // Sends the raw accumulated score without scaling.
    fun finishGame() {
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

        // The word card and the options grid are exclusive. When neither applies, for example
        // after a failed round, only the instruction line and the scores remain above the bottom
        // button.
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
                // Tapping toggles membership, so a second tap deselects. The checked state changes
                // the fill, the border width and the text colour.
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

        // presentedWords is empty only before the first round, so Start appears once and the
        // submit button replaces it for the rest of the game.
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

// State accessors for the Math Rapid game
private fun mathRapidLevel(level: MutableState<Int>): Int = level.value

private fun mathRapidScore(score: MutableState<Int>): Int = score.value

private fun mathRapidBoardText(boardText: MutableState<String>): String = boardText.value

private fun setMathRapidLevel(level: MutableState<Int>, value: Int) {
    level.value = value
}

private fun setMathRapidScore(score: MutableState<Int>, value: Int) {
    score.value = value
}

private fun setMathRapidBoardText(boardText: MutableState<String>, value: String) {
    boardText.value = value
}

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

/**
 * roundId counts problems since the screen was created. Its value matters only as a key that
 * restarts the countdown effect, and 0 means no game has started yet.
 */
private fun mathRapidRoundId(roundId: MutableState<Int>): Int = roundId.value

private fun setMathRapidRoundId(roundId: MutableState<Int>, value: Int) {
    roundId.value = value
}

/**
 * Seconds per problem by level: 10 for levels 1 and 2, 8 for levels 3 to 6, 6 for levels 7 to 10,
 * and 4 from level 11 on.
 */
private fun mathRapidTimeLimitSeconds(level: Int): Int = when {
    level <= 2  -> 10
    level <= 6  -> 8
    level <= 10 -> 6
    else        -> 4
}

// Raw points are divided by 20 and capped at 40, so a raw 390 submits 19 and any raw 800 or more
// submits 40. The Finish button shows this value, the one submitted.
private fun mathRapidFinalScore(score: MutableState<Int>): Int = (mathRapidScore(score) / 20).coerceAtMost(40)

// One of four problem kinds, with operands that grow with the level, and four answer options.
private fun newMathRapidProblem(
    level: MutableState<Int>,
    correctAnswer: MutableState<Int>,
    boardText: MutableState<String>,
    options: MutableState<List<Int>>
) {
    // The type, drawn from 0 to 3, picks addition, subtraction, multiplication or division with
    // equal chance.
    val type = Random.nextInt(0, 4)
    when (type) {
        0 -> {
            // nextInt's upper bound is exclusive. At level 1, a is 2 to 13 and b is 2 to 12; at
            // level 5, a is 2 to 29 and b is 2 to 24.
            val a = Random.nextInt(2, 10 + level.value * 4)
            val b = Random.nextInt(2, 10 + level.value * 3)
            boardText.value = "$a + $b = ?"
            correctAnswer.value = a + b
        }
        1 -> {
            val x = Random.nextInt(2, 10 + level.value * 4)
            // y is drawn from 1 to x, so the result is never negative and can be 0, as in 7 - 7.
            val y = Random.nextInt(1, x + 1)
            boardText.value = "$x - $y = ?"
            correctAnswer.value = x - y
        }
        2 -> {
            // The factor is truncated. At level 1, 1.5 becomes 1, so a is 2 to 5; at level 3, 4.5
            // becomes 4, so a is 2 to 8 and b is 2 to 7.
            val a = Random.nextInt(2, 5 + (level.value * 1.5).toInt())
            val b = Random.nextInt(2, 5 + level.value)
            boardText.value = "$a × $b = ?"
            correctAnswer.value = a * b
        }
        else -> {
            val divisor = Random.nextInt(2, 5 + level.value)
            val quotient = Random.nextInt(2, 6 + (level.value * 1.5).toInt())
            // Building the dividend as divisor × quotient keeps every division exact; for example,
            // divisor 3 and quotient 4 show 12 ÷ 3.
            val dividend = divisor * quotient
            boardText.value = "$dividend ÷ $divisor = ?"
            correctAnswer.value = quotient
        }
    }
    // Three distinct non-negative distractors close to the correct answer
    val choices = mutableSetOf(correctAnswer.value)
    // Deltas span −6 to 6. A zero delta, or a negative one clamped back to the answer, is skipped,
    // and the set drops duplicates, so the loop runs until three new values exist.
    while (choices.size < 4) {
        val delta = Random.nextInt(-6, 7)
        // Clamping keeps distractors non-negative. For answer 2, deltas of −2 to −6 all give 0,
        // which is added only once; for answer 0, only positive deltas add anything.
        val candidate = (correctAnswer.value + delta).coerceAtLeast(0)
        if (candidate != correctAnswer.value) {
            choices.add(candidate)
        }
    }
    // The answer was added first to an insertion-ordered set, so this shuffle is what moves it
    // away from the first slot.
    options.value = choices.toList().shuffled()
}

/**
 * Sends the scaled score from mathRapidFinalScore, not the raw points shown in the Score label.
 */
private fun submitMathRapidScore(onGameFinished: (Int) -> Unit, score: MutableState<Int>) {
    onGameFinished(mathRapidFinalScore(score))
}

/**
 * Resets every counter for a new game and draws the first problem. The roundId increment, together
 * with isPlaying turning true, relaunches the countdown effect that is keyed on both.
 */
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
    setMathRapidOptions(options, emptyList())
    // The level was just set to 1, so this is the level 1 limit of 10 seconds.
    setMathRapidTimeLeft(timeLeft, mathRapidTimeLimitSeconds(1))
    setMathRapidRoundId(roundId, mathRapidRoundId(roundId) + 1)
    // The problem is drawn last so it uses level 1. It also overwrites the blank board text set
    // above.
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
    // Initialised from level 1, so 10 seconds show before any game starts.
    val timeLeft = remember { mutableStateOf(mathRapidTimeLimitSeconds(mathRapidLevel(level))) }
    // Stays 0 until the first start, which the countdown effect treats as nothing to run.
    val roundId = remember { mutableStateOf(0) }

    // The keys restart the effect. A correct answer bumps roundId, which cancels the old loop and
    // starts a new one with the refreshed time. A wrong answer or a time-out sets isPlaying to
    // false, which relaunches the effect only for it to return at the guard.
    LaunchedEffect(mathRapidIsPlaying(isPlaying), mathRapidRoundId(roundId)) {
        if (!mathRapidIsPlaying(isPlaying) || mathRapidGameOver(gameOver) || mathRapidRoundId(roundId) == 0) {
            return@LaunchedEffect
        }
        // Ticks once a second. The check is repeated after each delay because an answer or a game
        // over may have changed the state while the loop slept.
        while (mathRapidIsPlaying(isPlaying) && !mathRapidGameOver(gameOver) && mathRapidTimeLeft(timeLeft) > 0) {
            delay(1000)
            if (mathRapidIsPlaying(isPlaying) && !mathRapidGameOver(gameOver) && mathRapidTimeLeft(timeLeft) > 0) {
                setMathRapidTimeLeft(timeLeft, mathRapidTimeLeft(timeLeft) - 1)
            }
        }
        // Reached with play still active only when the time ran out. Clearing the options hides
        // the answer grid, and setting isPlaying to false brings back the start and submit
        // buttons.
        if (mathRapidIsPlaying(isPlaying) && !mathRapidGameOver(gameOver) && mathRapidTimeLeft(timeLeft) <= 0) {
            setMathRapidStatusText(statusText, "Time's up! Correct answer was ${mathRapidCorrectAnswer(correctAnswer)}")
            SoundEffects.playGameTone(frequencyHz = 200.0, durationSeconds = 0.3)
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
            // The time turns red at 5 seconds or less, which at levels 1 and 2 is the second half
            // of the 10 seconds.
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
            // The options show only during play, so emptying them or ending play removes the grid
            // at once.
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
                                if (option == mathRapidCorrectAnswer(correctAnswer)) {
                                    // Faster answers earn more: 30 plus 10 per second left, so 7 s
                                    // left gives 100 and 1 s left gives 40.
                                    setMathRapidScore(score, mathRapidScore(score) + (30 + mathRapidTimeLeft(timeLeft) * 10))
                                    setMathRapidLevel(level, mathRapidLevel(level) + 1)
                                    SoundEffects.playCoinSound()
                                    // The level rises before the new problem and its time limit
                                    // are set, so both use the new level; for example, the third
                                    // correct answer moves to level 4, an 8-second problem.
                                    newMathRapidProblem(level, correctAnswer, boardText, options)
                                    setMathRapidTimeLeft(timeLeft, mathRapidTimeLimitSeconds(mathRapidLevel(level)))
                                    // Bumping roundId restarts the countdown effect for the new
                                    // problem even though isPlaying stays true.
                                    setMathRapidRoundId(roundId, mathRapidRoundId(roundId) + 1)
                                } else {
                                    // A wrong pick ends the game at once, and the score earned so
                                    // far is kept for submission.
                                    setMathRapidStatusText(statusText, "Wrong Answer! Correct value: ${mathRapidCorrectAnswer(correctAnswer)}")
                                    setMathRapidGameOver(gameOver, true)
                                    setMathRapidIsPlaying(isPlaying, false)
                                    SoundEffects.playGameTone(frequencyHz = 200.0, durationSeconds = 0.3)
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
        // When not playing, this button starts either the first game or a new one after game over.
        // In this branch the submit button appears only after a game has ended.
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
                Text(text = if (mathRapidGameOver(gameOver)) "Try Again" else "Start Game", color = Color.White, fontWeight = FontWeight.Bold)
            }
            if (mathRapidGameOver(gameOver)) {
                Spacer(modifier = Modifier.height(12.dp))
                Button(
                    onClick = { submitMathRapidScore(onGameFinished, score) },
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF16A34A)),
                ) {
                    Text(text = "Finish & Submit Score (${mathRapidFinalScore(score)})", color = Color.White, fontWeight = FontWeight.Bold)
                }
            }
        } else {
            // The score can be submitted mid-game too, from the current raw score.
            Button(
                onClick = { submitMathRapidScore(onGameFinished, score) },
                modifier = Modifier.fillMaxWidth().height(48.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF16A34A)),
            ) {
                Text(text = "Finish & Submit Score (${mathRapidFinalScore(score)})", color = Color.White, fontWeight = FontWeight.Bold)
            }
        }
    }
}

@Composable
private fun MatchingPairsGame(onGameFinished: (Int) -> Unit, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Six emojis, each used twice, make a 12-card deck with a top score of 6 × 50 = 300.
    val emojis = listOf("🍎", "🍌", "🍇", "🍓", "🍑", "🍍")
    var cards by remember { mutableStateOf<List<String>>(emptyList()) }
    // Indices of face-up cards not yet resolved, at most two. The list is cleared when a pair
    // resolves.
    var flipped by remember { mutableStateOf<List<Int>>(emptyList()) }
    // Indices of matched cards, which stay face up and ignore taps. The board is complete when
    // this list holds every index.
    var matched by remember { mutableStateOf<List<Int>>(emptyList()) }
    var lastPair by remember { mutableStateOf<String?>(null) }
    // Counts pairs turned over, whether they matched or not.
    var moves by remember { mutableStateOf(0) }
    var score by remember { mutableStateOf(0) }
    var statusMessage by remember { mutableStateOf("Match all emoji pairs.") }

    // Deals a fresh shuffled deck and clears all progress. It is reachable only from the start
    // button, which is shown while the deck is empty.
    fun initDeck() {
        cards = (emojis + emojis).shuffled()
        flipped = emptyList()
        matched = emptyList()
        lastPair = null
        moves = 0
        score = 0
        statusMessage = "Match all emoji pairs."
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0F172A))
            .padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        DrillHeader("Matching Pairs", "Memory match card pairs", onBack)
        Text(
            text = statusMessage,
            color = Color(0xFF38BDF8),
            fontSize = 14.sp,
            textAlign = TextAlign.Center
        )

        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.Top
        ) {
            Text("Moves: $moves", color = Color.White, fontWeight = FontWeight.Bold)
            Text("Score: $score", color = Color(0xFFF59E0B), fontWeight = FontWeight.Bold)
        }

        if (cards.isNotEmpty()) {
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                modifier = Modifier.height(280.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // idx is both the card's place in the grid and its index into cards, and flipped
                // and matched store these same indices.
                itemsIndexed(cards) { idx, card ->
                    val isFlipped = idx in flipped || idx in matched
                    val isMatched = idx in matched
                    Card(
                        modifier = Modifier
                            .height(80.dp)
                            .fillMaxWidth()
                            .clickable {
                                // Matched cards ignore taps. So do taps while two cards await
                                // resolution and taps on a card already face up, which stops one
                                // card from counting as both halves of a pair.
                                if (idx in matched) return@clickable
                                if (flipped.size < 2 && idx !in flipped) {
                                    val newFlipped = flipped + idx
                                    flipped = newFlipped
                                    // The second card of a move counts the move and captures both
                                    // emojis now, so the delayed check compares the pair that was
                                    // actually turned.
                                    if (newFlipped.size == 2) {
                                        moves++
                                        val firstCard = cards[newFlipped[0]]
                                        val secondCard = cards[newFlipped[1]]
                                        scope.launch {
                                            // Keep both cards visible briefly before resolving the pair
                                            delay(800)
                                            if (firstCard == secondCard) {
                                                // Both indices are added together, so after the
                                                // sixth pair the list holds all 12 indices.
                                                matched = matched + newFlipped[0] + newFlipped[1]
                                                score += 50
                                                lastPair = firstCard
                                                statusMessage = "Nice! You matched $firstCard."
                                                // The matched list reaches the deck size only when
                                                // all six pairs are found. The player still taps
                                                // Finish to submit.
                                                if (matched.size == cards.size) {
                                                    statusMessage = "🎉 All pairs matched! Tap Finish."
                                                }
                                            } else {
                                                statusMessage = "Try again!"
                                            }
                                            // Clearing flipped after 800 ms reopens input and,
                                            // after a miss, turns both cards face down again.
                                            flipped = emptyList()
                                        }
                                    }
                                }
                            },
                        colors = CardDefaults.cardColors(
                            containerColor = when {
                                // Matched takes priority over flipped, because matched cards also
                                // count as flipped.
                                isMatched -> Color(0xFF2E7D32)
                                isFlipped -> Color(0xFF2196F3)
                                else -> Color(0xFF1D3145)
                            }
                        )
                    ) {
                        Column(
                            modifier = Modifier.fillMaxSize(),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.Center
                        ) {
                            Text(
                                text = if (isFlipped) card else "❓",
                                fontSize = 32.sp
                            )
                        }
                    }
                }
            }
        }

        Spacer(modifier = Modifier.weight(1f))
        // After the first deal the deck is never empty again, so from then on only the submit
        // button shows.
        if (cards.isEmpty()) {
            Button(
                onClick = { initDeck() },
                modifier = Modifier.fillMaxWidth().height(48.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF2563EB)
                )
            ) { Text("🔄 Start Game / Shuffle") }
        } else {
            Button(
                onClick = {
                    onGameFinished(score)
                },
                modifier = Modifier.fillMaxWidth().height(48.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF16A34A)
                )
            ) { Text("Finish & Submit Score ($score)", color = Color.White, fontWeight = FontWeight.Bold) }
        }
    }
}

@Composable
private fun StroopColorGame(
    onGameFinished: (Int) -> Unit,
    onBack: () -> Unit
) {
    // Six colour words and their ink colours. The names serve both as the drawn word and as option
    // labels, and INK answers are checked by comparing these Color values.
    val colorMap = mapOf(
        "RED" to Color(0xFFEF4444),
        "GREEN" to Color(0xFF22C55E),
        "BLUE" to Color(0xFF3B82F6),
        "YELLOW" to Color(0xFFEAB308),
        "PURPLE" to Color(0xFFA855F7),
        "CYAN" to Color(0xFF06B6D4)
    )
    // Keeps the map's key order, so the options grid shows the same six buttons in the same order
    // every turn.
    val allColorNames = colorMap.keys.toList()

    var score by remember { mutableStateOf(0) }
    var level by remember { mutableStateOf(1) }
    var feedback by remember { mutableStateOf("") }
    var feedbackColor by remember { mutableStateOf(Color.White) }
    var borderColor by remember { mutableStateOf(Color.Gray) }
    // The drawn word. feedback holds the same text and drives the display, while TEXT answers are
    // checked against currentWord.
    var currentWord by remember { mutableStateOf("") }
    // The word and its ink colour for this turn. A NOT answer is correct if its name is in
    // neither.
    var recentWords by remember { mutableStateOf(setOf<String>()) }
    // The rule for the current turn: "INK", "TEXT", or "NOT" for any colour not shown.
    var condition by remember { mutableStateOf("INK") }
    var isPlaying by remember { mutableStateOf(false) }
    var gameOver by remember { mutableStateOf(false) }
    var instruction by remember { mutableStateOf("Select the button matching the target condition!") }

    // Counted in tenths of a second, so 28 is decremented once every 100 ms by the countdown
    // effect.
    var timeLeft by remember { mutableStateOf(28) } // 2.8 seconds per round
    val scope = rememberCoroutineScope()

    // Shows a new color word drawn in a different ink color and picks the target condition.
    fun nextTurn() {
        // word and ink always differ, so INK and TEXT point to different buttons and NOT leaves
        // four correct buttons.
        val word = allColorNames.random()
        val ink = allColorNames.filter { it != word }.random()
        // At level 1 only INK appears. From level 2 on, each turn picks one of the three rules at
        // random.
        condition = if (level == 1) "INK" else listOf("INK", "TEXT", "NOT").random()
        feedback = word
        feedbackColor = colorMap.getValue(ink)
        borderColor = Color.Gray
        currentWord = word
        recentWords = setOf(word, ink)
        // Resetting the time here keeps the running countdown going into the next turn.
        timeLeft = 28
    }

    // Keyed on gameOver, so RETRY (gameOver true to false, isPlaying still true) restarts the
    // countdown. A correct answer restarts it only when it raises the level; otherwise nextTurn
    // resets timeLeft to 28 and the running loop keeps counting from there.
    LaunchedEffect(isPlaying, level, gameOver) {
        // Nothing counts down before the first start or after a game over.
        if (!isPlaying || gameOver) return@LaunchedEffect
        while (timeLeft > 0) {
            delay(100L)
            timeLeft -= 1
        }
        // If the effect is cancelled, the delay throws and this line is never reached, so reaching
        // it after the loop means the time ran out.
        if (timeLeft <= 0 && isPlaying && !gameOver) {
            gameOver = true
            SoundEffects.playErrorSound()
            instruction = "⏱️ TIME EXPIRED! GAME OVER!"
            // Submission waits 1200 ms and runs only if the game is still over; pressing RETRY in
            // that window sets gameOver to false, so this call is skipped.
            scope.launch {
                delay(1200L)
                if (gameOver) onGameFinished(score)
            }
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
                // Shown in seconds with one decimal, so 28 becomes 2.8s. It turns red below 10, in
                // the last second.
                Text(
                    text = "⏱️ ${timeLeft / 10f}s",
                    color = if (timeLeft < 10) Color(0xFFEF4444) else Color(0xFFF59E0B),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            }
        }

        Spacer(modifier = Modifier.height(12.dp))

        // Each rule has its own banner colour and text.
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
            // The six option buttons show only during play, and a game over removes them at once.
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(150.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Correctness by rule: INK matches the button's colour to the word's ink, TEXT
                // matches the button's name to the word, and NOT accepts any name other than the
                // word and the ink. For BLUE drawn in RED ink, RED is right for INK, BLUE for
                // TEXT, and GREEN, YELLOW, PURPLE or CYAN for NOT.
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
                                // Every five correct answers raise the level, which brings in the
                                // TEXT and NOT rules.
                                if (score % 5 == 0) level += 1
                                nextTurn()
                            } else {
                                // A wrong pick ends the game. The red border marks the card until
                                // nextTurn resets it to grey.
                                gameOver = true
                                SoundEffects.playErrorSound()
                                borderColor = Color(0xFFEF4444)
                                instruction = "Wrong color! GAME OVER!"
                                scope.launch {
                                    delay(1200L)
                                    if (gameOver) onGameFinished(score)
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

        // Start and RETRY reset the same fields and call nextTurn, so a new turn and a full 2.8 s
        // are ready before the countdown effect relaunches.
        if (!isPlaying) {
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

// Reaction speed drill screen. It uses these members declared elsewhere in this file:
//
// @Composable private fun DrillHeader(title: String, subtitle: String, onBack: () -> Unit)
// private fun phaseOf(phase: MutableState<String>): String
// private fun messageOf(message: MutableState<String>): String
// private fun scoreOf(score: MutableState<Int>): Int
// private fun startWait(scope: CoroutineScope, phase: MutableState<String>, message: MutableState<String>, startTime: MutableState<Long>)
// private fun handleTap(phase: MutableState<String>, message: MutableState<String>, startTime: MutableState<Long>, reactionTime: MutableState<Long>, score: MutableState<Int>)
// private fun invokeWithScore(callback: (Int) -> Unit, state: MutableState<Int>)
@Composable
private fun ReactionSpeedGame(
    onGameFinished: (Int) -> Unit,
    onBack: () -> Unit
) {
    // startWait launches its delayed switch to READY in this scope.
    val scope = rememberCoroutineScope()
    val phase = remember { mutableStateOf("IDLE") }
    // Used in two ways: during WAITING as a counter that marks the current wait, and once READY as
    // the system time at which the screen turned green.
    val startTime = remember { mutableStateOf(0L) }
    // The last measured reaction in milliseconds, written by handleTap.
    val reactionTime = remember { mutableStateOf(0L) }
    val score = remember { mutableStateOf(0) }
    val message = remember { mutableStateOf("Tap when the screen turns GREEN!") }

    // The background follows the phase: red while waiting, green when ready, and dark in IDLE and
    // FINISHED.
    val bg = when (phaseOf(phase)) {
        "WAITING" -> Color(0xFF991B1B)
        "READY" -> Color(0xFF16A34A)
        else -> Color(0xFF0F172A)
    }

    // The whole screen is the tap target, so the player can react anywhere. Taps in IDLE or
    // FINISHED are ignored.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(bg)
            .padding(20.dp)
            .clickable {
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

        // The start button shows only when no test is running, so a second wait cannot start while
        // one is in progress.
        if (phaseOf(phase) == "IDLE" || phaseOf(phase) == "FINISHED") {
            Button(
                onClick = { startWait(scope, phase, message, startTime) },
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2563EB)),
                modifier = Modifier.fillMaxWidth().height(48.dp)
            ) {
                Text(if (phaseOf(phase) == "FINISHED") "Try Again" else "Start Test", color = Color.White, fontWeight = FontWeight.Bold)
            }
        }

        if (phaseOf(phase) == "FINISHED") {
            Spacer(modifier = Modifier.height(12.dp))
            Button(
                onClick = { invokeWithScore(onGameFinished, score) },
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF16A34A)),
                modifier = Modifier.fillMaxWidth().height(48.dp)
            ) {
                Text("Finish & Submit Score (${scoreOf(score)})", color = Color.White, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * Plain readers over the state holders used by ReactionSpeedGame.
 */
private fun phaseOf(phase: MutableState<String>): String = phase.value

private fun messageOf(message: MutableState<String>): String = message.value

private fun scoreOf(state: MutableState<Int>): Int = state.value

// Switches to WAITING and, after a random delay, to READY unless the player tapped too early.
private fun startWait(
    scope: CoroutineScope,
    phase: MutableState<String>,
    message: MutableState<String>,
    startTime: MutableState<Long>
) {
    // Called from IDLE or FINISHED. The previous score stays until a successful tap replaces it.
    phase.value = "WAITING"
    message.value = "Wait for GREEN..."
    // Each wait marks the start time with its own value, so only the latest wait may turn READY.
    val waitToken = startTime.value + 1
    startTime.value = waitToken

    scope.launch {
        // The wait lasts 1500 to 3999 ms because the upper bound is exclusive, so the player
        // cannot predict when green appears.
        delay(Random.nextLong(1500, 4000))
        // Example: the first wait stores token 1, an early tap sets IDLE, and a restart stores
        // token 2. When the first coroutine wakes, the phase is WAITING again but startTime is 2,
        // not 1, so only the second wait turns the screen green.
        if (phase.value == "WAITING" && startTime.value == waitToken) { // If user didn't cheat
            phase.value = "READY"
            // Overwrites the token with the moment the screen turned green, which handleTap
            // subtracts to get the reaction time.
            startTime.value = System.currentTimeMillis()
            message.value = "TAP NOW!"
        }
    }
}

private fun handleTap(
    phase: MutableState<String>,
    message: MutableState<String>,
    startTime: MutableState<Long>,
    reactionTime: MutableState<Long>,
    score: MutableState<Int>
) {
    // A tap before green cancels the attempt. IDLE makes the pending coroutine skip READY and
    // brings the start button back, with no change to the score.
    if (phase.value == "WAITING") {
        phase.value = "IDLE"
        message.value = "Too early! Wait for green."
    } else if (phase.value == "READY") {
        // Milliseconds from green to the tap, measured with the same clock startWait used.
        val duration = System.currentTimeMillis() - startTime.value
        reactionTime.value = duration
        // FINISHED stops further taps from measuring again and brings back the start and submit
        // buttons.
        phase.value = "FINISHED"
        
        // Score: 500 minus the reaction time in ms, at least 10.
        score.value = (500L - duration).coerceAtLeast(10L).toInt()
        SoundEffects.playCoinSound()
        // Example: a 230 ms reaction gives 270 points, and 490 ms or slower gives the floor of 10.
        message.value = "Reaction Time: $duration ms! Score: ${score.value}"
    }
}
