package com.dravilin.app.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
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
import com.dravilin.app.network.models.GameMode
import com.dravilin.app.ui.common.DravilinLazyScreen
import com.dravilin.app.ui.common.MetricRow
import com.dravilin.app.utils.SoundEffects
import kotlinx.coroutines.delay

private const val REACTION_TRIALS = 5
// A lit cell waits this long for its tap before the trial counts as missed.
private const val REACTION_WINDOW_MS = 1_500L
private const val FLASH_TARGET = "⭐"
private val flashDecoys = listOf("🔷", "🔺", "🟣", "🌙", "🍀", "🔶")
private const val FLASH_MS = 900L

/** The reflex games, chosen by the mode's short code: reaction-grid, or symbol-flash for any other. */
@Composable
fun ReflexActionGameScreen(mode: GameMode, onFinish: (Int) -> Unit, onClose: () -> Unit) {
    val code = getShortCode(mode.id)
    DravilinLazyScreen(title = mode.title, subtitle = mode.description) {
        item { Button(onClick = onClose) { Text("Back") } }
        item {
            if (code == "reaction-grid") ReactionGridGame(mode.reward, onFinish) else SymbolFlashGame(mode.reward, onFinish)
        }
    }
}

/** A cell lights up after a random pause; tap it within the window. Each caught light earns an equal share of the reward. */
@Composable
private fun ReactionGridGame(reward: Int, onFinish: (Int) -> Unit) {
    var trial by remember { mutableStateOf(0) }
    var lit by remember { mutableStateOf<Int?>(null) }
    var hits by remember { mutableStateOf(0) }

    LaunchedEffect(trial) {
        if (trial >= REACTION_TRIALS) {
            onFinish(hits * reward / REACTION_TRIALS)
            return@LaunchedEffect
        }
        lit = null
        delay((800L..2_000L).random())
        lit = (0..8).random()
        SoundEffects.playGameTone(frequencyHz = 880.0, durationSeconds = 0.12)
        delay(REACTION_WINDOW_MS)
        // Not tapped in time: the trial is missed.
        trial += 1
    }

    Column {
        MetricRow(listOf("Trial" to "${(trial + 1).coerceAtMost(REACTION_TRIALS)}/$REACTION_TRIALS", "Hits" to "$hits"))
        for (row in 0 until 3) {
            Row(Modifier.padding(top = 12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                for (cell in row * 3 until row * 3 + 3) {
                    val on = cell == lit
                    Box(
                        Modifier
                            .size(80.dp)
                            .background(if (on) Color(0xFF22C55E) else Color(0xFF1E293B), RoundedCornerShape(12.dp))
                            .clickable {
                                // Taps before a cell lights up do nothing; a wrong cell ends the trial.
                                if (lit == null) return@clickable
                                if (on) hits += 1 else SoundEffects.playErrorSound()
                                lit = null
                                trial += 1
                            },
                        contentAlignment = Alignment.Center
                    ) { Text(if (on) "🟩" else "⬛", fontSize = 28.sp) }
                }
            }
        }
    }
}

/**
 * Symbols flash one after another; catch each target as it shows. A catch on any other symbol takes
 * one back. Catching every target earns the full reward.
 */
@Composable
private fun SymbolFlashGame(reward: Int, onFinish: (Int) -> Unit) {
    val flashes = remember { (List(4) { FLASH_TARGET } + flashDecoys).shuffled() }
    val targets = flashes.count { it == FLASH_TARGET }
    var index by remember { mutableStateOf(0) }
    // What the last catch showed on the current symbol: ✅ or ❌; one catch per symbol.
    var mark by remember { mutableStateOf<String?>(null) }
    var hits by remember { mutableStateOf(0) }
    var misses by remember { mutableStateOf(0) }

    LaunchedEffect(Unit) {
        while (index < flashes.size) {
            delay(FLASH_MS)
            index += 1
            mark = null
        }
        onFinish((hits - misses).coerceAtLeast(0) * reward / targets)
    }

    val symbol = flashes.getOrNull(index)
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        MetricRow(listOf("Caught" to "$hits/$targets", "Wrong" to "$misses"))
        Text("Catch every $FLASH_TARGET", modifier = Modifier.padding(top = 12.dp))
        Text(mark ?: symbol ?: "", fontSize = 64.sp, modifier = Modifier.padding(24.dp))
        Button(onClick = {
            if (symbol == null || mark != null) return@Button
            if (symbol == FLASH_TARGET) {
                mark = "✅"
                hits += 1
                SoundEffects.playGameTone(frequencyHz = 660.0)
            } else {
                mark = "❌"
                misses += 1
                SoundEffects.playErrorSound()
            }
        }) { Text("Catch!") }
    }
}
