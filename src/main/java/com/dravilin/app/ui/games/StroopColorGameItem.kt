/*
 * Renders one colour-name button in a lazy grid for a Stroop colour game. Its label is the String
 * at items[index]. A click forwards that name to handleAnswer, along with the shared MutableState
 * fields, the colour tables, the coroutine scope and the finish callback, and handleAnswer decides
 * the outcome. The button keeps no state of its own and passes every field through unchanged on
 * each click.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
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
import kotlinx.coroutines.CoroutineScope

/**
 * The MutableState fields belong to the screen that builds this object, so any writes handleAnswer
 * makes through them reach that screen's state.
 */
class StroopColorGameItem(
        private val items: List<*>,
        private val colorNames: List<String>,
        private val coroutineScope: CoroutineScope,
        private val onGameFinished: (Int) -> Unit,
        private val gameOver: MutableState<Boolean>,
        private val targetMode: MutableState<String>,
        private val forbiddenColors: MutableState<Set<String>>,
        private val correctColorName: MutableState<String>,
        private val score: MutableState<Int>,
        private val level: MutableState<Int>,
        private val statusText: MutableState<String>,
        private val colorMap: Map<String, Color>,
        private val currentText: MutableState<String>,
        private val currentFontColor: MutableState<Color>,
        private val cardBorderColor: MutableState<Color>,
        private val timeLeft: MutableState<Int>
    ) : @Composable (LazyGridItemScope, Int) -> Unit {
        @Composable
        override fun invoke(
                it: LazyGridItemScope,
                index: Int,
        ) {
            // Unchecked cast: a non-String element in items throws ClassCastException during
            // composition; btnColor is captured per item, so each button reports its own name.
            val btnColor = items[index] as String
                    // Arguments are positional, and score and level are both MutableState<Int>, so
                    // swapping them here would still compile while mixing up the two values;
                    // colorNames is passed before colorMap even though the fields are declared in
                    // another order.
                    Button(
                            onClick = {
                                handleAnswer(
                                        coroutineScope,
                                        gameOver,
                                        targetMode,
                                        forbiddenColors,
                                        correctColorName,
                                        score,
                                        level,
                                        statusText,
                                        colorNames,
                                        colorMap,
                                        currentText,
                                        currentFontColor,
                                        cardBorderColor,
                                        timeLeft,
                                        onGameFinished,
                                        btnColor,
                                )
                            },
                            colors =
                            ButtonDefaults.buttonColors(
                                    containerColor = Color(0xFF334155)
                            ),
                            shape = RoundedCornerShape(12.dp),
                            modifier = Modifier.height(54.dp),
                           ) {
                // The label is the plain name in white, whatever colour it names.
                Text(
                        text = btnColor,
                        color = Color.White,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.ExtraBold
                )
            }
        }
    }
