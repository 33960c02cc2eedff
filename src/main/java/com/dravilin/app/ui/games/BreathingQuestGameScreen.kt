/*
 * Runs a timed breathing routine and pays out by how many of its steps the player confirmed.
 * Tapping Start flips started, which launches a coroutine that walks all six steps in order. For
 * each step it plays the cue, counts the seconds down one per second, and writes step and
 * secondsLeft for the UI to show. The button writes the current absolute step into confirmed, and
 * after the last second the coroutine reports the prorated reward once.
 */
package com.dravilin.app.ui.games

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.dravilin.app.ui.common.DravilinLazyScreen
import com.dravilin.app.ui.common.InfoCard
import com.dravilin.app.ui.common.MetricRow
import com.dravilin.app.utils.SoundEffects
import kotlinx.coroutines.delay

/** One step of the rhythm: its name, its length (that of its sound cue), the cue and the player's button. */
private class BreathStep(val name: String, val seconds: Int, val cue: () -> Unit, val action: String)

private val breathSteps = listOf(
    BreathStep("Inhale", 3, SoundEffects::playInhaleSound, "I'm breathing in"),
    BreathStep("Hold", 6, SoundEffects::playHoldSound, "I'm holding"),
    BreathStep("Exhale", 4, SoundEffects::playExhaleSound, "I'm breathing out")
)
private const val BREATH_CYCLES = 2

/**
 * Two rounds of in, hold and out, each step with its sound. The player confirms each step while it
 * lasts; every confirmed step earns an equal share of the reward.
 */
@Composable
fun BreathingQuestGameScreen(reward: Int, onFinish: (Int) -> Unit, onClose: () -> Unit) {
    var started by remember { mutableStateOf(false) }
    var step by remember { mutableStateOf(0) }
    var secondsLeft by remember { mutableStateOf(0) }
    var confirmed by remember { mutableStateOf(setOf<Int>()) }
    val total = BREATH_CYCLES * breathSteps.size
    // step counts across both cycles, so the modulo picks the phase: step 4 gives 4 % 3 = 1, which
    // is Hold.
    val current = breathSteps[step % breathSteps.size]

    // Keyed on started: the first run returns at once, and Start launches it again; if the screen
    // leaves first, the coroutine is cancelled and onFinish is never called.
    LaunchedEffect(started) {
        if (!started) return@LaunchedEffect
        for (s in 0 until total) {
            step = s
            val phase = breathSteps[s % breathSteps.size]
            phase.cue()
            for (left in phase.seconds downTo 1) {
                secondsLeft = left
                delay(1_000)
            }
        }
        // Multiplies before the integer division: reward 100 with 4 of 6 steps confirmed gives 400
        // / 6 = 66.
        onFinish(confirmed.size * reward / total)
    }

    DravilinLazyScreen(title = "Breathing Quest", subtitle = "Follow the breathing rhythm in, hold and out.") {
        item { Button(onClick = onClose) { Text("Back") } }
        item { MetricRow(listOf("Cycle" to "${step / breathSteps.size + 1}/$BREATH_CYCLES", "Followed" to "${confirmed.size}/$total")) }
        item {
            if (!started) {
                InfoCard(title = "Ready?", body = "Breathe in for 3 s, hold for 6 s and breathe out for 4 s, twice.") {
                    Button(onClick = { started = true }) { Text("Start") }
                }
            } else {
                InfoCard(title = "${current.name} · $secondsLeft s", body = "Tap while you follow this step.") {
                    // confirmed holds absolute step indexes, so following Inhale in cycle one does
                    // not mark Inhale in cycle two.
                    if (step in confirmed) {
                        Text("✓ Following")
                    } else {
                        Button(onClick = { confirmed = confirmed + step }) { Text(current.action) }
                    }
                }
            }
        }
    }
}
