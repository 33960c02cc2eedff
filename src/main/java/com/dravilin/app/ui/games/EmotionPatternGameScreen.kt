/*
 * Runs a five-question quiz in which each tap on an option grades the current question, plays a
 * coin or error sound, and then either moves on or ends the game. Three remembered states drive
 * the screen: the question index, the running count of right answers, and the feedback line for
 * the last answer. On the last question the result goes to onFinish instead of advancing, and
 * onClose leaves at any time.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp
import com.dravilin.app.ui.common.DravilinLazyScreen
import com.dravilin.app.ui.common.InfoCard
import com.dravilin.app.ui.common.MetricRow
import com.dravilin.app.utils.SoundEffects

/**
 * Each entry holds a situation, three choices and the zero-based position of the right choice, so
 * the 2 in the last entry points at Anxious.
 */
private val emotionQuestions = listOf(
    EmotionQuestion("Maya's shoulders drop and she stares at the floor after losing the match.", listOf("Sad", "Excited", "Angry"), 0),
    EmotionQuestion("Leo clenches his fists when someone cuts in front of him in line.", listOf("Calm", "Angry", "Bored"), 1),
    EmotionQuestion("Ana smiles widely and jumps up when she hears the news.", listOf("Afraid", "Joyful", "Tired"), 1),
    EmotionQuestion("Sam's eyes widen and he steps back from the barking dog.", listOf("Afraid", "Proud", "Bored"), 0),
    EmotionQuestion("Ravi keeps checking the clock the night before his exam.", listOf("Relaxed", "Jealous", "Anxious"), 2)
)

/** Name the feeling behind each face or situation; every right answer earns an equal share of the reward. */
@Composable
fun EmotionPatternGameScreen(reward: Int, onFinish: (Int) -> Unit, onClose: () -> Unit) {
    var index by remember { mutableStateOf(0) }
    var correct by remember { mutableStateOf(0) }
    var feedback by remember { mutableStateOf<String?>(null) }
    val question = emotionQuestions[index]

    DravilinLazyScreen(title = "Emotion Pattern", subtitle = "Read faces and situations and name the feeling.") {
        item { Button(onClick = onClose) { Text("Back") } }
        item { MetricRow(listOf("Question" to "${index + 1}/${emotionQuestions.size}", "Correct" to "$correct")) }
        // Feedback is absent until the first answer; after that it describes the previous question
        // and sits above the new prompt.
        feedback?.let { item { Text(it) } }
        item {
            InfoCard(title = "How do they feel?", body = question.prompt) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    question.options.forEachIndexed { i, option ->
                        Button(onClick = {
                            val right = i == question.correctIndex
                            if (right) SoundEffects.playCoinSound() else SoundEffects.playErrorSound()
                            val total = correct + if (right) 1 else 0
                            feedback = if (right) "Correct!" else "Not quite: it was ${question.options[question.correctIndex]}."
                            if (index == emotionQuestions.lastIndex) {
                                // Uses total rather than correct because correct is not updated on
                                // this branch; with reward 100 and 3 of 5 right this passes 300 /
                                // 5 = 60, and integer division drops any remainder.
                                onFinish(total * reward / emotionQuestions.size)
                            } else {
                                correct = total
                                index += 1
                            }
                        }) { Text(option) }
                    }
                }
            }
        }
    }
}
