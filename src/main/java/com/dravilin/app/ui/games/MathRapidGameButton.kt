/*
 * Renders one answer button in a lazy grid for a rapid math game. The button reads its number from
 * items by index and, on click, changes game state held in the MutableState fields it shares with
 * its creator. A click does nothing unless mathRapidAnswerEnabled accepts the isPlaying and
 * gameOver pair. A correct pick raises score and level, installs a new problem from
 * generateMathRapidProblem at the raised level, resets the timer and bumps roundId. A wrong pick
 * sets gameOver and a status built from the answer still in correctAnswer.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The class is a composable function object whose signature matches an indexed grid item-content
 * lambda, so it can be passed where such a lambda is expected.
 */
class MathRapidGameButton(
        private val items: List<*>,
        private val isPlaying: MutableState<Boolean>,
        private val gameOver: MutableState<Boolean>,
        private val timeLeft: MutableState<Int>,
        private val correctAnswer: MutableState<Int>,
        private val score: MutableState<Int>,
        private val level: MutableState<Int>,
        private val statusText: MutableState<String>,
        private val problemText: MutableState<String>,
        private val options: MutableState<List<Int>>,
        private val roundId: MutableState<Int>
    ) : @Composable (LazyGridItemScope, Int) -> Unit {
        @Composable
        override fun invoke(
                it: LazyGridItemScope,
                index: Int,
        ) {
            // Unchecked cast: a non-Int element in items throws ClassCastException when this
            // button composes.
            val opt = items[index] as Int
            Button(
                    onClick = {
                        if (!mathRapidAnswerEnabled(isPlaying, gameOver)) return@Button
                        if (mathRapidOptionIsCorrect(opt, correctAnswer)) {
                            isPlaying.value = mathRapidCorrectStaysPlaying()
                            score.value += mathRapidScoreGain()
                            // This must run before generateMathRapidProblem below, which reads
                            // level.value, so the next problem is built for the raised level.
                            level.value += mathRapidLevelGain()
                            statusText.value = mathRapidWinStatus()
                            // Choose next problem immediately
                            val nextProb = generateMathRapidProblem(level.value)
                            problemText.value = mathRapidProblemText(nextProb.problemText)
                            correctAnswer.value = nextProb.correctAnswer
                            options.value = nextProb.options
                            timeLeft.value = mathRapidResetTimerValue()
                            // roundId gets a new value on each correct answer, so anything keyed
                            // on it sees a change even when the new problem text matches the old
                            // one.
                            roundId.value += mathRapidRoundIncrement()
                        } else {
                            gameOver.value = mathRapidWrongGameOverValue()
                            // correctAnswer is not replaced on this path, so the status reports
                            // the answer to the problem just missed.
                            statusText.value =
                                    mathRapidWrongStatus(correctAnswer.value)
                        }
                    },
                    colors =
                            ButtonDefaults.buttonColors(
                                    containerColor = Color(0xFF334155),
                            ),
                    modifier = Modifier.height(54.dp),
            ) { Text(mathRapidAnswerLabel(opt), fontSize = 24.sp, fontWeight = FontWeight.ExtraBold) }
        }
    }
