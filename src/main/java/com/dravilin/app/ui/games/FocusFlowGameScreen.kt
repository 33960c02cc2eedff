/*
 * Runs a ten-stop timed target game on a 3×3 grid of dots. A single coroutine started on first
 * composition advances the stop every 1.2 seconds, moves the target and clears the caught flag;
 * after the last stop it reports the score to onFinish. Taps update hits and misses directly, and
 * the coroutine reads those same state values when it computes the reward. The first catch at each
 * stop counts, later taps on that target do nothing, and a tap on any other dot counts as a miss.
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

private const val FOCUS_FLOW_HOPS = 10
/**
 * Ten stops at this pace keep the field live for about 12 seconds.
 */
private const val FOCUS_FLOW_HOP_MS = 1_200L

/**
 * The target hops around a 3×3 field of look-alike dots; catch it once at every stop. Taps on a
 * dot that is not the target take a catch back, so tapping everywhere earns nothing.
 */
@Composable
fun FocusFlowGameScreen(reward: Int, onFinish: (Int) -> Unit, onClose: () -> Unit) {
    var hop by remember { mutableStateOf(0) }
    var target by remember { mutableStateOf((0..8).random()) }
    var caught by remember { mutableStateOf(false) }
    var hits by remember { mutableStateOf(0) }
    var misses by remember { mutableStateOf(0) }

    LaunchedEffect(Unit) {
        while (hop < FOCUS_FLOW_HOPS) {
            delay(FOCUS_FLOW_HOP_MS)
            hop += 1
            // The target always moves to another cell, so a stop is never a repeat of the last one.
            target = ((0..8) - target).random()
            caught = false
        }
        // Misses cancel hits and the net is floored at zero; with reward 50, 8 hits and 3 misses
        // this passes 5 × 50 / 10 = 25.
        onFinish((hits - misses).coerceAtLeast(0) * reward / FOCUS_FLOW_HOPS)
    }

    DravilinLazyScreen(title = "Focus Flow", subtitle = "Keep your attention on one moving target.") {
        item { Button(onClick = onClose) { Text("Back") } }
        // hop reaches 10 when the loop ends, so the count is capped to show 10/10 rather than
        // 11/10.
        item { MetricRow(listOf("Stop" to "${(hop + 1).coerceAtMost(FOCUS_FLOW_HOPS)}/$FOCUS_FLOW_HOPS", "Caught" to "$hits", "Missed" to "$misses")) }
        for (row in 0 until 3) item {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                for (cell in row * 3 until row * 3 + 3) {
                    // Once hop reaches the limit no dot is the target, so none shows the bullseye
                    // after the last stop.
                    val isTarget = cell == target && hop < FOCUS_FLOW_HOPS
                    Box(
                        Modifier
                            .size(80.dp)
                            .background(Color(0xFF1E293B), CircleShape)
                            .clickable {
                                if (isTarget && !caught) {
                                    caught = true
                                    hits += 1
                                    SoundEffects.playGameTone(frequencyHz = 660.0)
                                } else if (!isTarget) {
                                    misses += 1
                                    SoundEffects.playErrorSound()
                                }
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        Text(if (isTarget) (if (caught) "✅" else "🎯") else "⚪", fontSize = 30.sp)
                    }
                }
            }
        }
    }
}
