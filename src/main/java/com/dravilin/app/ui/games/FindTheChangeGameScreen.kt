/*
 * Plays five rounds of spot-the-difference on two 3×3 grids of emoji. Each round shuffles the
 * emoji pool and shows the first nine as the before scene. It copies them into the after scene
 * with one place swapped for the tenth shuffled emoji. A single tap on the after grid scores the
 * round and either starts the next one or reports the share of the reward to onFinish. ChangeScene
 * draws both grids and handles taps only on the grid that is given a handler.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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

/**
 * Holds fourteen distinct emoji; a round needs ten of them, nine to show and one to swap in.
 */
private val changeScenery = listOf("🌲", "🌼", "🏠", "🐟", "🍎", "🚲", "☂️", "🎈", "🐢", "🌵", "🦋", "🍄", "⛵", "🔔")
private const val CHANGE_ROUNDS = 5

/**
 * Two scenes of nine things differ in one place; tap that place in the second scene. Every change
 * found earns an equal share of the reward; one tap a round.
 */
@Composable
fun FindTheChangeGameScreen(reward: Int, onFinish: (Int) -> Unit, onClose: () -> Unit) {
    var round by remember { mutableStateOf(0) }
    var found by remember { mutableStateOf(0) }
    // The changed thing is one the first scene does not hold, so the change is always visible.
    val scene = remember(round) { changeScenery.shuffled() }
    val before = scene.take(9)
    // Keyed on round like the shuffle, so the changed place stays put across recompositions and is
    // drawn again only when a new round starts.
    val changed = remember(round) { (0..8).random() }
    val after = before.toMutableList().also { it[changed] = scene[9] }

    DravilinLazyScreen(title = "Find The Change", subtitle = "Spot what changed between two scenes.") {
        item { Button(onClick = onClose) { Text("Back") } }
        item { MetricRow(listOf("Scene" to "${round + 1}/$CHANGE_ROUNDS", "Found" to "$found")) }
        item { Text("Before") }
        item { ChangeScene(before, onTap = null) }
        item { Text("After") }
        item {
            ChangeScene(after) { place ->
                val right = place == changed
                if (right) SoundEffects.playCoinSound() else SoundEffects.playErrorSound()
                val total = found + if (right) 1 else 0
                if (round == CHANGE_ROUNDS - 1) {
                    // total counts this last tap, since found is only updated when another round
                    // follows; with reward 50 and 4 of 5 found this passes 200 / 5 = 40.
                    onFinish(total * reward / CHANGE_ROUNDS)
                } else {
                    found = total
                    round += 1
                }
            }
        }
    }
}

/** A 3×3 scene; its places answer taps only where [onTap] is given. */
@Composable
private fun ChangeScene(things: List<String>, onTap: ((Int) -> Unit)?) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        for (row in 0 until 3) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Row r covers places 3r to 3r + 2, so row 1 holds places 3, 4 and 5, the same
                // numbering that changed and onTap use.
                for (place in row * 3 until row * 3 + 3) {
                    val cell = Modifier.size(56.dp).background(Color(0xFF1E293B), RoundedCornerShape(8.dp))
                    Box(
                        if (onTap != null) cell.clickable { onTap(place) } else cell,
                        contentAlignment = Alignment.Center
                    ) { Text(things[place], fontSize = 26.sp) }
                }
            }
        }
    }
}
