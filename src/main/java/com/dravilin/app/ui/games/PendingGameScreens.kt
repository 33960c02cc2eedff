package com.dravilin.app.ui.games

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dravilin.app.network.models.GameMode
import com.dravilin.app.ui.common.InfoCard

// Stand-ins, with the signatures GamesFragment calls, for the game screens this version of the
// app does not have yet. Each offers only the way back to the list and reports no score; a game's
// real screen replaces its line here.

@Composable
private fun PendingGameScreen(onClose: () -> Unit) {
    InfoCard(
        title = "Coming soon",
        body = "This game is not available in the current app version.",
        modifier = Modifier.padding(16.dp)
    ) {
        Button(onClick = onClose) { Text("Back") }
    }
}

@Composable
fun ZenPopGameScreen(reward: Int, onFinish: (Int) -> Unit, onClose: () -> Unit) = PendingGameScreen(onClose)

@Composable
fun NatureWalkGameScreen(reward: Int, onFinish: (Int) -> Unit, onClose: () -> Unit) = PendingGameScreen(onClose)

@Composable
fun UniqueRelaxAudioGameScreen(mode: GameMode, onFinish: (Int) -> Unit, onClose: () -> Unit) = PendingGameScreen(onClose)

@Composable
fun MemoryMatchGameScreen(reward: Int, onFinish: (Int) -> Unit, onClose: () -> Unit) = PendingGameScreen(onClose)

@Composable
fun EmotionPatternGameScreen(reward: Int, onFinish: (Int) -> Unit, onClose: () -> Unit) = PendingGameScreen(onClose)

@Composable
fun FocusFlowGameScreen(reward: Int, onFinish: (Int) -> Unit, onClose: () -> Unit) = PendingGameScreen(onClose)

@Composable
fun ReflexActionGameScreen(mode: GameMode, onFinish: (Int) -> Unit, onClose: () -> Unit) = PendingGameScreen(onClose)

@Composable
fun BreathingQuestGameScreen(reward: Int, onFinish: (Int) -> Unit, onClose: () -> Unit) = PendingGameScreen(onClose)

@Composable
fun FollowTheLightGameScreen(reward: Int, onFinish: (Int) -> Unit, onClose: () -> Unit) = PendingGameScreen(onClose)

@Composable
fun FindTheChangeGameScreen(reward: Int, onFinish: (Int) -> Unit, onClose: () -> Unit) = PendingGameScreen(onClose)

@Composable
fun SlowMazeGameScreen(reward: Int, onFinish: (Int) -> Unit, onClose: () -> Unit) = PendingGameScreen(onClose)

@Composable
fun MnemonicGameScreen(mode: GameMode, onFinish: (Int) -> Unit, onClose: () -> Unit) = PendingGameScreen(onClose)

@Composable
fun LogicGameScreen(mode: GameMode, onFinish: (Int) -> Unit, onClose: () -> Unit) = PendingGameScreen(onClose)

@Composable
fun OutOfBoxMindGymGameScreen(mode: GameMode, onFinish: (Int) -> Unit, onClose: () -> Unit) = PendingGameScreen(onClose)

@Composable
fun GeneralBrainGameScreen(mode: GameMode, onFinish: (Int) -> Unit, onClose: () -> Unit) = PendingGameScreen(onClose)
