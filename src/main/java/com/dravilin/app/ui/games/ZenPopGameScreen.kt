package com.dravilin.app.ui.games

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dravilin.app.ui.common.DravilinLazyScreen
import com.dravilin.app.ui.common.MetricRow
import com.dravilin.app.utils.SoundEffects
import kotlinx.coroutines.delay

private const val ZEN_BUBBLES = 10
// A new bubble every second; each takes six seconds to drift from the bottom to the top and away.
private const val ZEN_RELEASE_MS = 1_000L
private const val ZEN_RISE_MS = 6_000L

/**
 * Bubbles drift up one after another; each one popped before it floats away counts. Popping all of
 * them scores the full reward.
 */
@Composable
fun ZenPopGameScreen(reward: Int, onFinish: (Int) -> Unit, onClose: () -> Unit) {
    var elapsed by remember { mutableStateOf(0L) }
    var popped by remember { mutableStateOf(setOf<Int>()) }
    // Horizontal places are drawn once, so a bubble keeps its lane while it rises.
    val lanes = remember { List(ZEN_BUBBLES) { (0..260).random() } }

    LaunchedEffect(Unit) {
        // The game is over once the last bubble has been popped or has floated away.
        while (popped.size < ZEN_BUBBLES && elapsed < (ZEN_BUBBLES - 1) * ZEN_RELEASE_MS + ZEN_RISE_MS) {
            delay(50)
            elapsed += 50
        }
        onFinish(popped.size * reward / ZEN_BUBBLES)
    }

    DravilinLazyScreen(title = "Zen Pop", subtitle = "Pop drifting bubbles slowly and let tension go.") {
        item { Button(onClick = onClose) { Text("Back") } }
        item { MetricRow(listOf("Popped" to "${popped.size}/$ZEN_BUBBLES")) }
        item {
            Box(Modifier.fillMaxWidth().height(360.dp)) {
                for (i in 0 until ZEN_BUBBLES) {
                    val age = elapsed - i * ZEN_RELEASE_MS
                    if (age < 0 || age >= ZEN_RISE_MS || i in popped) continue
                    Text(
                        "🫧",
                        fontSize = 40.sp,
                        modifier = Modifier
                            .offset(x = lanes[i].dp, y = (320 - 320 * age / ZEN_RISE_MS).toInt().dp)
                            .clickable {
                                popped = popped + i
                                SoundEffects.playBubblePopSound()
                            }
                    )
                }
            }
        }
    }
}
