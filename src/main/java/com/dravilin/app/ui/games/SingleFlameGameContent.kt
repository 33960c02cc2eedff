/*
 * Renders one round cell of a lazy grid for a pick-the-flame game, backed by a list of values and
 * by MutableState holders shared with the caller. Content looks up the cell's value by grid index.
 * It highlights the cell when reveal mode is on and the value equals the target, and blocks clicks
 * while revealing or locked. A click passes every shared state plus the cell's value to
 * singleFlameGameChoose. Because the cell reads those states during composition, it redraws from
 * whatever that call writes into them.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.CoroutineScope

/**
 * Takes state holders rather than plain values, so every cell reads and writes the same game state
 * owned by the caller.
 */
private class SingleFlameGameContent(

    private val items: List<Int>,

    private val scope: CoroutineScope,

    private val onGameFinished: (Int) -> Unit,

    private val revealing: MutableState<Boolean>,

    private val target: MutableState<Int>,

    private val locked: MutableState<Boolean>,

    private val score: MutableState<Int>,

    private val feedback: MutableState<String>,

    private val round: MutableState<Int>
) {
    @Composable
    fun Content(itemScope: LazyGridItemScope, index: Int) {
        // index must be a valid position in items, otherwise this throws
        // IndexOutOfBoundsException.
        val value = items[index]
        // Only the target cell is highlighted, and only while the answer is being revealed.
        val selected = revealing.value && value == target.value
        // Fill and border colours switch together on selected, so the target stands out only
        // during reveal.
        val bg = if (selected) 0xFFFFB020 else 0xFF26364A
        Box(
            modifier = Modifier
                .size(78.dp)
                .background(Color(bg), CircleShape)
                .border(2.dp, Color(if (selected) 0xFFFFE29A else 0xFF4B6078), CircleShape)
                .clickable(
                    enabled = !revealing.value && !locked.value,
                    onClick = remember(scope, onGameFinished, value) {
                        {
                            // The lambda is remembered per scope, callback and value; the chooser
                            // receives the item value, not the grid position, as its index.
                            singleFlameGameChoose(
                                scope = scope,
                                locked = locked,
                                revealing = revealing,
                                target = target,
                                score = score,
                                feedback = feedback,
                                onGameFinished = onGameFinished,
                                round = round,
                                index = value
                            )
                        }
                    }
                ),
            contentAlignment = Alignment.Center
        ) {
            // Selected cells show the word at a small size; all other cells show a large bullet
            // glyph.
            Text(
                text = if (selected) "FLAME" else "\u2022",
                color = Color.White,
                fontSize = if (selected) 11.sp else 28.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
