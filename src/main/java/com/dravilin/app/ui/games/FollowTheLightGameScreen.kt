/*
 * Runs three rounds of a sequence-memory game on nine lamps. Each round draws a path, and a
 * coroutine keyed on the round lights the path's lamps one by one with a tone, then hands the turn
 * to the player. Taps are ignored until then; each tap is checked against the next stop in the
 * path, and a wrong tap or a finished path calls endRound. endRound either reports the share of
 * the reward to onFinish or resets the trace and advances round, which draws a new path and
 * restarts the playback.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dravilin.app.ui.common.DravilinLazyScreen
import com.dravilin.app.ui.common.MetricRow
import com.dravilin.app.utils.SoundEffects
import kotlinx.coroutines.delay

// Three rounds; the light's path grows by one stop each round.
private val lightPathLengths = listOf(3, 4, 5)
/**
 * Each lamp stays lit this long, so the five-stop round plays for 3.5 seconds.
 */
private const val LIGHT_STEP_MS = 700L

/**
 * The light travels across nine lamps; then the player traces the same path with a finger. A round
 * traced without a slip earns an equal share of the reward; a slip ends the round.
 */
@Composable
fun FollowTheLightGameScreen(reward: Int, onFinish: (Int) -> Unit, onClose: () -> Unit) {
    var round by remember { mutableStateOf(0) }
    // Each stop differs from the one before, so every step of the path shows as a move.
    val path = remember(round) {
        // A lamp may come back later in the path, just never twice in a row.
        generateSequence((0..8).random()) { last -> ((0..8) - last).random() }.take(lightPathLengths[round]).toList()
    }
    var lit by remember { mutableStateOf<Int?>(null) }
    var traced by remember { mutableStateOf(0) }
    var yourTurn by remember { mutableStateOf(false) }
    var solved by remember { mutableStateOf(0) }

    fun endRound(success: Boolean) {
        val total = solved + if (success) 1 else 0
        // Clearing the turn first stops taps from landing while the next round's playback runs.
        yourTurn = false
        if (round == lightPathLengths.lastIndex) {
            // total includes this round because solved is only updated when another round follows;
            // with reward 90 and 2 of 3 rounds traced this passes 180 / 3 = 60.
            onFinish(total * reward / lightPathLengths.size)
        } else {
            solved = total
            traced = 0
            round += 1
        }
    }

    LaunchedEffect(round) {
        for (lamp in path) {
            lit = lamp
            // Pitch rises 40 Hz per lamp, from 440 Hz for lamp 0 to 760 Hz for lamp 8; the same
            // tone plays again on a correct tap.
            SoundEffects.playGameTone(frequencyHz = 440.0 + lamp * 40)
            delay(LIGHT_STEP_MS)
        }
        lit = null
        yourTurn = true
    }

    DravilinLazyScreen(title = "Follow The Light", subtitle = "Track the light with your eyes and finger.") {
        item { Button(onClick = onClose) { Text("Back") } }
        item { MetricRow(listOf("Round" to "${round + 1}/${lightPathLengths.size}", "Traced" to "$solved")) }
        item { Text(if (yourTurn) "Your turn: trace the path" else "Watch the light") }
        for (row in 0 until 3) item {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                for (lamp in row * 3 until row * 3 + 3) {
                    Box(
                        Modifier
                            .size(80.dp)
                            .background(Color(0xFF0F172A), CircleShape)
                            .clickable {
                                if (!yourTurn) return@clickable
                                // traced counts the stops matched so far, so it indexes the next
                                // expected stop.
                                if (lamp != path[traced]) {
                                    SoundEffects.playErrorSound()
                                    endRound(success = false)
                                } else {
                                    SoundEffects.playGameTone(frequencyHz = 440.0 + lamp * 40)
                                    traced += 1
                                    if (traced == path.size) endRound(success = true)
                                }
                            },
                        contentAlignment = Alignment.Center
                    ) { Text(if (lamp == lit) "💡" else "⚫", fontSize = 30.sp) }
                }
            }
        }
    }
}
