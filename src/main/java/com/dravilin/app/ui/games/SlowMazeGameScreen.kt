package com.dravilin.app.ui.games

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dravilin.app.ui.common.DravilinLazyScreen
import com.dravilin.app.ui.common.MetricRow
import com.dravilin.app.utils.SoundEffects
import kotlinx.coroutines.delay

// '#' is a wall; the dot starts top left and the flag waits bottom right.
private val slowMazeRows = listOf(
    "...#.",
    "##.#.",
    "...#.",
    ".#...",
    ".#.#."
)
// A step taken sooner than this after the last one is rushed.
private const val CALM_STEP_MS = 600L
private const val SLOW_MAZE_PENALTY = 2

/**
 * Guide the dot to the flag one calm step at a time. Each rushed step and each bump into a wall
 * costs a little of the reward.
 */
@Composable
fun SlowMazeGameScreen(reward: Int, onFinish: (Int) -> Unit, onClose: () -> Unit) {
    val target = slowMazeRows.lastIndex to slowMazeRows[0].lastIndex
    var dot by remember { mutableStateOf(0 to 0) }
    var rushed by remember { mutableStateOf(0) }
    var bumps by remember { mutableStateOf(0) }
    // Counts game time, so a step can tell how long the player waited since the last one.
    var now by remember { mutableStateOf(0L) }
    var lastStepAt by remember { mutableStateOf(-CALM_STEP_MS) }

    LaunchedEffect(Unit) {
        while (true) {
            delay(50)
            now += 50
        }
    }

    fun step(dr: Int, dc: Int) {
        val (r, c) = dot.first + dr to dot.second + dc
        if (slowMazeRows.getOrNull(r)?.getOrNull(c)?.let { it != '#' } != true) {
            bumps += 1
            SoundEffects.playErrorSound()
            return
        }
        if (now - lastStepAt < CALM_STEP_MS) rushed += 1
        lastStepAt = now
        dot = r to c
        SoundEffects.playFootstepTone(frequencyHz = 220.0)
        if (dot == target) onFinish((reward - SLOW_MAZE_PENALTY * (rushed + bumps)).coerceAtLeast(0))
    }

    DravilinLazyScreen(title = "Slow Maze", subtitle = "Guide the dot through the maze without rushing.") {
        item { Button(onClick = onClose) { Text("Back") } }
        item { MetricRow(listOf("Rushed" to "$rushed", "Bumps" to "$bumps")) }
        slowMazeRows.forEachIndexed { r, line ->
            item {
                Text(
                    line.indices.joinToString("") { c ->
                        when {
                            r to c == dot -> "🔵"
                            r to c == target -> "🏁"
                            line[c] == '#' -> "⬛"
                            else -> "⬜"
                        }
                    },
                    fontSize = 30.sp
                )
            }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = { step(0, -1) }) { Text("←") }
                Button(onClick = { step(-1, 0) }) { Text("↑") }
                Button(onClick = { step(1, 0) }) { Text("↓") }
                Button(onClick = { step(0, 1) }) { Text("→") }
            }
        }
    }
}
