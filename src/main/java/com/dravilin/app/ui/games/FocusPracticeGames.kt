/*
 * Runs five short attention games in Compose and picks one by a string code. Each game keeps its
 * round, score, lock flag and feedback text in remembered state. A `LaunchedEffect` keyed on the
 * round resets that state and runs the round's timer. A local finish function settles each round
 * once: it adds points, sets feedback, and after a short coroutine delay either moves to the next
 * round, which restarts the effect, or reports the final score. `FocusGameLayout` supplies the
 * shared header around each game, and `FeedbackText` shows the result under it.
 */
package com.dravilin.app.ui.games

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Points added for each successful round; with `FOCUS_ROUNDS` rounds the best total is 5 × 20 =
 * 100.
 */
private const val POINTS_PER_ROUND = 20
private const val FOCUS_ROUNDS = 5

@Composable
fun FocusPracticeGameScreen(
    gameCode: String,
    onGameFinished: (score: Int) -> Unit,
    onBack: () -> Unit
) {
    // There is no else branch, so an unmatched code draws nothing and never calls `onGameFinished`
    // or `onBack`.
    when (gameCode) {
        "breath-turn" -> BreathTurnGame(onGameFinished, onBack)
        "fading-resonance" -> FadingResonanceGame(onGameFinished, onBack)
        "still-point" -> StillPointGame(onGameFinished, onBack)
        "single-flame" -> SingleFlameGame(onGameFinished, onBack)
        "space-between" -> SpaceBetweenGame(onGameFinished, onBack)
        "pulse-focus" -> PulseFocusGameScreen(onGameFinished, onBack)
    }
}

/**
 * Stacks a header row (Back button plus round/score counter), the title, the subtitle and then the
 * game's own content, all inside one full-screen column.
 */
@Composable
private fun FocusGameLayout(
    title: String,
    subtitle: String,
    round: Int,
    score: Int,
    onBack: () -> Unit,
    content: @Composable ColumnScope.() -> Unit
) {
    Column(
        Modifier
            .fillMaxSize()
            .background(Color(0xFF07111F))
            .padding(20.dp),
        Arrangement.Top,
        Alignment.CenterHorizontally
    ) {
        Row(
            Modifier.fillMaxWidth(),
            Arrangement.SpaceBetween,
            Alignment.CenterVertically
        ) {
            Button(
                onClick = onBack,
                colors = ButtonDefaults.buttonColors(Color(0xFF243244))
            ) { Text("Back") }
            // The games never push the round past `FOCUS_ROUNDS`, because the last round reports
            // the score instead of incrementing; the clamp keeps the counter reading at most 5/5
            // regardless.
            Text(
                "Round ${round.coerceAtMost(FOCUS_ROUNDS)}/$FOCUS_ROUNDS  •  $score",
                color = Color(0xFFB7C9E2),
                fontWeight = FontWeight.Bold
            )
        }
        Spacer(Modifier.height(24.dp))
        Text(
            title,
            color = Color.White,
            fontSize = 28.sp,
            fontWeight = FontWeight.ExtraBold
        )
        Spacer(Modifier.height(8.dp))
        Text(
            subtitle,
            color = Color(0xFF93A8C2),
            textAlign = TextAlign.Center,
            fontSize = 14.sp
        )
        Spacer(Modifier.height(28.dp))
        content()
    }
}

/**
 * Shows the last round's result; when it is null, a single space is drawn instead, so the line
 * keeps its height and the layout does not jump.
 */
@Composable
private fun FeedbackText(feedback: String?) {
    Spacer(Modifier.height(20.dp))
    // Colour comes from the text itself: only messages starting with "Good" turn green, so a
    // success message has to keep that prefix.
    Text(
        feedback ?: " ",
        color = if (feedback?.startsWith("Good") == true) Color(0xFF34D399) else Color(0xFFFCA5A5),
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
}

/**
 * One breath cycle per round, with `elapsed` advancing in 100 ms ticks up to 5200 ms; a tap scores
 * only inside one of the two turn windows.
 */
@Composable
private fun BreathTurnGame(onGameFinished: (Int) -> Unit, onBack: () -> Unit) {
    var round by remember { mutableStateOf(1) }
    var score by remember { mutableStateOf(0) }
    var elapsed by remember { mutableStateOf(0) }
    var locked by remember { mutableStateOf(false) }
    var feedback by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // The `locked` guard makes the first outcome of a round final, whether it is a tap or the
    // timeout; a second call in the same round is ignored. `nextScore` is kept in a local so the
    // delayed coroutine reports exactly the total computed here.
    fun finishRound(success: Boolean) {
        if (locked) return
        locked = true
        val nextScore = score + if (success) POINTS_PER_ROUND else 0
        score = nextScore
        feedback = if (success) {
            "Good — you noticed the natural turn."
        } else {
            "Too early. Follow the full breath wave."
        }
        // The 550 ms pause leaves the feedback visible while taps stay disabled by `locked`.
        // Incrementing `round` relaunches the keyed effect, which clears the lock and feedback for
        // the new round.
        scope.launch {
            delay(550)
            if (round == FOCUS_ROUNDS) {
                onGameFinished(nextScore)
            } else {
                round++
            }
        }
    }
    // A change of `round` cancels any running loop and starts a fresh one. The loop stops early
    // once a tap sets `locked`; if it reaches 5200 ms untouched, the round counts as a miss.
    LaunchedEffect(round) {
        elapsed = 0
        locked = false
        feedback = null
        while (elapsed < 5200 && !locked) {
            delay(100)
            elapsed += 100
        }
        if (!locked) {
            finishRound(false)
        }
    }
    // Turn windows: end of the in-breath and end of the out-breath
    val inWave = elapsed in 2000..2650 || elapsed in 4550..5200
    // The label follows the same boundaries as the wave size below, with the final stretch from
    // 4550 ms onward labelled as the second turn.
    val label = when {
        elapsed in 0 until 2000 -> "Breathe in naturally"
        elapsed in 2000 until 2650 -> "Natural turn"
        elapsed in 2650 until 4550 -> "Breathe out naturally"
        else -> "Natural turn"
    }
    // Integer division sets the circle size. Inhaling, 1900 ms gives 112 + 79 = 191 dp. Exhaling,
    // 4500 ms gives 192 − 1850/24 = 192 − 77 = 115 dp. During both turn windows the size holds at
    // 192 dp; `animateDpAsState` smooths each 100 ms step.
    val wave by animateDpAsState(
        targetValue = when {
            elapsed in 0 until 2000 -> (112 + elapsed / 24).dp
            elapsed in 2650 until 4550 -> (192 - ((elapsed - 2650) / 24)).dp
            else -> 192.dp
        },
        label = "breath-wave"
    )
    FocusGameLayout(
        "Breath Turn",
        "Breathe normally. Tap at the natural change between in and out. Never hold or force the breath.",
        round,
        score,
        onBack
    ) {
        Text(
            label,
            color = if (inWave) Color(0xFF67E8F9) else Color.White,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(28.dp))
        Box(
            Modifier.size(210.dp),
            contentAlignment = Alignment.Center
        ) {
            Box(
                Modifier
                    .size(wave)
                    .background(Color(0x3322D3EE), CircleShape)
                    .border(3.dp, Color(0xFF22D3EE), CircleShape)
                    .clickable(enabled = !locked) {
                        finishRound(inWave)
                    },
                contentAlignment = Alignment.Center
            ) {
                Text("TAP", color = Color.White, fontWeight = FontWeight.ExtraBold)
            }
        }
        FeedbackText(feedback)
    }
}

/**
 * Intensity falls from 100 by 3 every 90 ms and is floored at 0. A tap scores only while the value
 * sits in the quiet zone.
 */
@Composable
private fun FadingResonanceGame(onGameFinished: (Int) -> Unit, onBack: () -> Unit) {
    var round by remember { mutableStateOf(1) }
    var score by remember { mutableStateOf(0) }
    var intensity by remember { mutableStateOf(100) }
    var locked by remember { mutableStateOf(false) }
    var feedback by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    fun finishRound(success: Boolean) {
        if (locked) return
        locked = true
        val nextScore = score + if (success) POINTS_PER_ROUND else 0
        score = nextScore
        feedback = if (success) {
            "Good — sustained attention to the quiet edge."
        } else {
            "Missed the quiet zone. Keep tracking one signal."
        }
        scope.launch {
            delay(550)
            if (round == FOCUS_ROUNDS) {
                onGameFinished(nextScore)
            } else {
                round++
            }
        }
    }
    LaunchedEffect(round) {
        intensity = 100
        locked = false
        feedback = null
        // The values run 100, 97, …, 1, then 0 through `coerceAtLeast`. Only four ticks land in
        // 18..30 (28, 25, 22, 19), giving a window of about 360 ms; reaching 0 untouched is a
        // miss.
        while (intensity > 0 && !locked) {
            delay(90)
            intensity = (intensity - 3).coerceAtLeast(0)
        }
        if (!locked) {
            finishRound(false)
        }
    }
    val target = intensity in 18..30
    // Opacity tracks intensity but is floored at 0.08, so at 0% the circle stays faintly visible
    // instead of disappearing.
    val alpha = (intensity / 100f).coerceIn(0.08f, 1f)
    FocusGameLayout(
        "Fading Resonance",
        "Stay with one fading signal. Tap when it reaches the marked quiet zone.",
        round,
        score,
        onBack
    ) {
        Text("Quiet target: 18–30%", color = Color(0xFF93A8C2))
        Spacer(Modifier.height(26.dp))
        Box(
            Modifier
                .size(210.dp)
                .border(2.dp, Color(0xFF475569), CircleShape)
                .clickable(enabled = !locked) {
                    finishRound(target)
                },
            contentAlignment = Alignment.Center
        ) {
            Box(
                Modifier
                    .size((intensity + 55).dp)
                    .background(
                        Color(0xFF8B5CF6).copy(alpha = alpha),
                        CircleShape
                    )
                    .border(3.dp, Color.White.copy(alpha = alpha), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Text("$intensity%", color = Color.White, fontWeight = FontWeight.Bold)
            }
        }
        FeedbackText(feedback)
    }
}

/**
 * The point jitters for a random 16 to 30 steps of 90 ms, then holds still for 900 ms. Only a tap
 * during the still phase scores; a tap while it moves fails the round.
 */
@Composable
private fun StillPointGame(onGameFinished: (Int) -> Unit, onBack: () -> Unit) {
    var round by remember { mutableStateOf(1) }
    var score by remember { mutableStateOf(0) }
    var isStill by remember { mutableStateOf(false) }
    var motionStep by remember { mutableStateOf(0) }
    var locked by remember { mutableStateOf(false) }
    var feedback by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    fun finishRound(success: Boolean) {
        if (locked) return
        locked = true
        val nextScore = score + if (success) POINTS_PER_ROUND else 0
        score = nextScore
        feedback = if (success) {
            "Good — stillness detected without guessing."
        } else {
            "Wait for complete stillness."
        }
        scope.launch {
            delay(550)
            if (round == FOCUS_ROUNDS) {
                onGameFinished(nextScore)
            } else {
                round++
            }
        }
    }
    LaunchedEffect(round) {
        locked = false
        isStill = false
        feedback = null
        // `random()` on an IntRange includes both ends, so motion lasts between 1440 ms and 2700
        // ms.
        val movementSteps = (16..30).random()
        repeat(movementSteps) {
            // A tap during motion has already finished the round as a failure; returning here
            // leaves `isStill` false and skips the still phase and the timeout.
            if (locked) return@LaunchedEffect
            motionStep++
            delay(90)
        }
        isStill = true
        delay(900)
        if (!locked) {
            finishRound(false)
        }
    }
    // Horizontal offset cycles through fixed positions while the point moves
    val jitter =
        if (isStill) 0.dp else listOf(0.dp, 34.dp, 8.dp, 46.dp)[motionStep % 4]
    FocusGameLayout(
        "Still Point",
        "Ignore the movement. Tap only after the center point becomes completely still.",
        round,
        score,
        onBack
    ) {
        Text(
            if (isStill) "Observe" else "Do not react",
            color = Color(0xFF93A8C2),
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(28.dp))
        Box(
            Modifier
                .fillMaxWidth()
                .height(210.dp)
                .background(Color(0xFF101C2C), RoundedCornerShape(24.dp))
                .clickable(enabled = !locked) {
                    finishRound(isStill)
                },
            contentAlignment = Alignment.Center
        ) {
            Box(
                Modifier
                    .padding(start = jitter)
                    .size(if (isStill) 64.dp else 48.dp)
                    .background(
                        if (isStill) {
                            Color(0xFF34D399)
                        } else {
                            Color(0xFFF59E0B)
                        },
                        CircleShape
                    )
                    .border(3.dp, Color.White, CircleShape)
            )
        }
        FeedbackText(feedback)
    }
}

/**
 * One of nine cells is shown amber for 1200 ms; after that all cells look the same, and the player
 * must tap the remembered one.
 */
@Composable
private fun SingleFlameGame(onGameFinished: (Int) -> Unit, onBack: () -> Unit) {
    var round by remember { mutableStateOf(1) }
    var score by remember { mutableStateOf(0) }
    // Only the first round's target is picked here; later targets are picked in `choose` before
    // the round advances.
    var target by remember { mutableStateOf((0..8).random()) }
    var revealing by remember { mutableStateOf(true) }
    var locked by remember { mutableStateOf(false) }
    var feedback by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    fun choose(index: Int) {
        // `clickable` is enabled during the reveal, so this check is what rejects taps made while
        // the flame is still visible.
        if (locked || revealing) return
        locked = true
        val success = index == target
        val nextScore = score + if (success) POINTS_PER_ROUND else 0
        score = nextScore
        feedback = if (success) {
            "Good — the chosen point stayed in attention."
        } else {
            "That was a distractor. Keep one location steady."
        }
        scope.launch {
            delay(600)
            if (round == FOCUS_ROUNDS) onGameFinished(nextScore)
            else {
                // The current cell is excluded, so two rounds in a row never share a target. The
                // new target is set before `round++`, so the next reveal already shows it.
                target = (0..8).filterNot { it == target }.random()
                round++
            }
        }
    }
    // Each round reopens the reveal phase, clears the lock and feedback, and ends the reveal after
    // 1.2 s. There is no timeout here, so a round waits for a tap.
    LaunchedEffect(round) {
        revealing = true
        locked = false
        feedback = null
        delay(1_200)
        revealing = false
    }
    FocusGameLayout(
        "Single Flame",
        "Fix attention on the amber flame. When all points become equal, tap its remembered location.",
        round,
        score,
        onBack
    ) {
        Text(
            if (revealing) "Hold the flame in attention" else "Where was the flame?",
            color = Color.White,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(20.dp))
        LazyVerticalGrid(
            GridCells.Fixed(3),
            Modifier
                .fillMaxWidth()
                .height(270.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            items((0..8).toList()) { i ->
                Box(
                    Modifier
                        .height(82.dp)
                        .background(Color(0xFF1A1F2C), RoundedCornerShape(18.dp))
                        .clickable(enabled = !locked) {
                            choose(i)
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // Only the target is enlarged and amber, and only while revealing; the others
                    // show white during the reveal and grey afterward, so nothing marks the target
                    // once the reveal ends.
                    Box(
                        Modifier
                            .size(if (i == target && revealing) 18.dp else 10.dp)
                            .background(
                                when {
                                    i == target && revealing -> Color(0xFFF59E0B)
                                    revealing -> Color.White
                                    else -> Color(0xFF475569)
                                },
                                CircleShape
                            )
                    )
                }
            }
        }
        FeedbackText(feedback)
    }
}

/**
 * Flashes pulse on a 500 ms beat and then stop. `elapsed` advances in 50 ms ticks up to 3800 ms,
 * and only a tap inside the long empty stretch scores.
 */
@Composable
private fun SpaceBetweenGame(onGameFinished: (Int) -> Unit, onBack: () -> Unit) {
    var round by remember { mutableStateOf(1) }
    var score by remember { mutableStateOf(0) }
    var elapsed by remember { mutableStateOf(0) }
    var locked by remember { mutableStateOf(false) }
    var feedback by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    fun finishRound(success: Boolean) {
        if (locked) return
        locked = true
        val nextScore = score + if (success) POINTS_PER_ROUND else 0
        score = nextScore
        feedback = if (success) {
            "Good — the longer interval was detected."
        } else {
            "Keep the beat internally and wait for the longer space."
        }
        scope.launch {
            delay(550)
            if (round == FOCUS_ROUNDS) {
                onGameFinished(nextScore)
            } else {
                round++
            }
        }
    }
    LaunchedEffect(round) {
        elapsed = 0
        locked = false
        feedback = null
        // If no tap arrives before 3800 ms, the round ends as a miss.
        while (elapsed < 3_800 && !locked) {
            delay(50)
            elapsed += 50
        }
        if (!locked) {
            finishRound(false)
        }
    }
    // Inclusive window: a tap at 2400 ms scores, while a tap at 2000 ms, during the last flash, or
    // at 3300 ms fails.
    val inLongGap = elapsed in 2_350..3_200
    // A short flash at the start of each 500 ms beat, then the long empty interval
    val flashing = elapsed < 2_200 && elapsed % 500 < 140
    FocusGameLayout(
        "Space Between",
        "Follow the steady flashes, keep the rhythm internally, and tap during the one longer empty interval.",
        round,
        score,
        onBack
    ) {
        Text(
            "Tap the long gap — not a flash",
            color = Color(0xFF93A8C2),
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(28.dp))
        Box(
            Modifier
                .size(220.dp)
                .background(Color(0xFF101C2C), CircleShape)
                .border(2.dp, Color(0xFF334155), CircleShape)
                .clickable(enabled = !locked) {
                    finishRound(inLongGap)
                },
            contentAlignment = Alignment.Center
        ) {
            // The flash both enlarges the dot from 36 to 94 dp and brightens it, so beats stand
            // out against the dark gap.
            Box(
                Modifier
                    .size(if (flashing) 94.dp else 36.dp)
                    .background(
                        if (flashing) {
                            Color(0xFF67E8F9)
                        } else {
                            Color(0xFF203147)
                        },
                        CircleShape
                    )
            )
        }
        FeedbackText(feedback)
    }
}
