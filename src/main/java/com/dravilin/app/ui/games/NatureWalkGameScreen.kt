/*
 * Runs a three-walk listening quiz whose phase (learn, listen, answer, feedback) is kept in
 * remembered state, with one card drawn for the current phase. Pressing Start walk sets LISTENING,
 * which launches a coroutine keyed on walk and phase; it plays the forest and the walk's timed
 * animal calls once a second, then switches to QUESTION. An answer updates the count of right
 * answers and moves to FEEDBACK. From there the button either opens the next walk's learning card
 * or, on the last walk, reports the reward share through onFinish.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp
import com.dravilin.app.ui.common.DravilinLazyScreen
import com.dravilin.app.ui.common.InfoCard
import com.dravilin.app.ui.common.MetricRow
import com.dravilin.app.utils.SoundEffects
import kotlinx.coroutines.delay

// Each walk teaches one new animal, then mixes it with the ones already known.
private val natureWalkRounds = listOf(
    NatureWalkRound(
        durationSeconds = 5,
        events = listOf(NatureSoundEvent(1, NatureAnimal.BIRD), NatureSoundEvent(3, NatureAnimal.BIRD)),
        question = "How many times did the bird sing?",
        correctAnswer = "2",
        options = listOf("1", "2", "3"),
        unlockedAnimals = listOf(NatureAnimal.BIRD),
        newAnimal = NatureAnimal.BIRD
    ),
    NatureWalkRound(
        durationSeconds = 6,
        events = listOf(NatureSoundEvent(1, NatureAnimal.DOG), NatureSoundEvent(3, NatureAnimal.BIRD), NatureSoundEvent(5, NatureAnimal.DOG)),
        question = "Which animal did you hear first?",
        correctAnswer = "Dog",
        options = listOf("Bird", "Dog"),
        unlockedAnimals = listOf(NatureAnimal.BIRD, NatureAnimal.DOG),
        newAnimal = NatureAnimal.DOG
    ),
    NatureWalkRound(
        durationSeconds = 6,
        events = listOf(NatureSoundEvent(1, NatureAnimal.OWL), NatureSoundEvent(2, NatureAnimal.BIRD), NatureSoundEvent(4, NatureAnimal.OWL), NatureSoundEvent(5, NatureAnimal.DOG)),
        question = "How many times did the owl call?",
        correctAnswer = "2",
        options = listOf("1", "2", "3"),
        unlockedAnimals = listOf(NatureAnimal.BIRD, NatureAnimal.DOG, NatureAnimal.OWL),
        newAnimal = NatureAnimal.OWL
    )
)

/**
 * Learn a new animal's sound, walk while the forest plays, then answer what was heard. Every right
 * answer is worth an equal share of the reward.
 */
@Composable
fun NatureWalkGameScreen(reward: Int, onFinish: (Int) -> Unit, onClose: () -> Unit) {
    // Indexes natureWalkRounds and only ever rises by one per finished walk, so it stays within
    // 0..lastIndex.
    var roundIndex by remember { mutableStateOf(0) }
    var phase by remember { mutableStateOf(NatureWalkPhase.LEARN_NEW_SOUND) }
    // Written only by the listening coroutine, which counts it down from the walk's duration.
    var secondsLeft by remember { mutableStateOf(0) }
    var correct by remember { mutableStateOf(0) }
    var feedback by remember { mutableStateOf("") }
    val round = natureWalkRounds[roundIndex]

    // The forest stops with the screen, also when the player leaves mid-walk.
    DisposableEffect(Unit) { onDispose { SoundEffects.stopNatureAmbience() } }

    // Keyed on both walk and phase, so every phase change relaunches it and only a LISTENING run
    // does anything. Leaving that phase or the screen cancels it inside delay before
    // stopNatureAmbience runs.
    LaunchedEffect(roundIndex, phase) {
        if (phase != NatureWalkPhase.LISTENING) return@LaunchedEffect
        SoundEffects.startNatureAmbience(round.durationSeconds)
        // Each pass handles one second. With durationSeconds 5, second runs 0..4 and secondsLeft
        // reads 5, 4, 3, 2, 1, so the bird events at seconds 1 and 3 play while 4 and 2 are shown.
        // An event whose second is not below the duration never plays.
        for (second in 0 until round.durationSeconds) {
            secondsLeft = round.durationSeconds - second
            round.events.filter { it.second == second }.forEach { SoundEffects.playAnimalSoundByName(it.animal.displayName) }
            delay(1_000)
        }
        SoundEffects.stopNatureAmbience()
        // Setting the phase relaunches this effect, and that new run returns at once because the
        // phase is no longer LISTENING.
        phase = NatureWalkPhase.QUESTION
    }

    DravilinLazyScreen(title = "Nature Walk", subtitle = "Walk through nature and notice each sound you hear.") {
        item { Button(onClick = onClose) { Text("Back") } }
        item { MetricRow(listOf("Walk" to "${roundIndex + 1}/${natureWalkRounds.size}", "Correct" to "$correct")) }
        item {
            when (phase) {
                // newAnimal may be null. Then the title reads Ready to walk and no Hear it button
                // is offered.
                NatureWalkPhase.LEARN_NEW_SOUND -> InfoCard(
                    title = round.newAnimal?.let { "New sound: ${it.displayName}" } ?: "Ready to walk",
                    body = "Sounds you know: ${round.unlockedAnimals.joinToString { it.displayName }}"
                ) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        round.newAnimal?.let { animal ->
                            OutlinedButton(onClick = { SoundEffects.playAnimalSoundByName(animal.displayName) }) { Text("Hear it") }
                        }
                        // This is the only way into LISTENING, so the walk and its sounds start
                        // only on this press.
                        Button(onClick = { phase = NatureWalkPhase.LISTENING }) { Text("Start walk") }
                    }
                }
                NatureWalkPhase.LISTENING -> InfoCard(title = "Listening…", body = "$secondsLeft s left. Notice every animal.")
                NatureWalkPhase.QUESTION -> InfoCard(title = round.question, body = "Choose what you heard.") {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        for (option in round.options) {
                            Button(onClick = {
                                if (option == round.correctAnswer) {
                                    // Any option other than correctAnswer takes the else branch.
                                    // Either way the phase moves to FEEDBACK, which removes these
                                    // buttons.
                                    correct += 1
                                    feedback = "Correct!"
                                    SoundEffects.playCoinSound()
                                } else {
                                    feedback = "The answer was ${round.correctAnswer}."
                                    SoundEffects.playErrorSound()
                                }
                                phase = NatureWalkPhase.FEEDBACK
                            }) { Text(option) }
                        }
                    }
                }
                NatureWalkPhase.FEEDBACK -> InfoCard(title = feedback, body = "Walk ${roundIndex + 1} done.") {
                    // Decides both the button label and what the press does.
                    val last = roundIndex == natureWalkRounds.lastIndex
                    Button(onClick = {
                        if (last) {
                            // Multiplying before dividing keeps the integer share as exact as it
                            // can be. Reward 30 with 2 of 3 right gives 60 / 3 = 20, while reward
                            // 10 with 1 right gives 10 / 3 = 3, with the remainder dropped.
                            onFinish(correct * reward / natureWalkRounds.size)
                        } else {
                            // Returning to the learning card relaunches the listening effect,
                            // which exits at once until Start walk is pressed again.
                            roundIndex += 1
                            phase = NatureWalkPhase.LEARN_NEW_SOUND
                        }
                    }) { Text(if (last) "Finish" else "Next walk") }
                }
            }
        }
    }
}
