/*
 * Runs a pairs game on twelve cards, two of each of six faces, kept in one remembered list that
 * every change replaces with an edited copy. The first tap of a move turns a card face up. The
 * second tap counts a move and compares the two faces. A match marks both cards at once. A
 * mismatch leaves them up for a timed effect that turns them back. The final match reports a
 * reward scaled by the number of moves.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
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
import com.dravilin.app.ui.common.DravilinLazyScreen
import com.dravilin.app.ui.common.MetricRow
import com.dravilin.app.utils.SoundEffects
import kotlinx.coroutines.delay

/**
 * Each face goes into the deck twice. Its count of six is both the number of pairs to find and the
 * multiplier in the reward.
 */
private val memoryMatchFaces = listOf("🌸", "🌊", "🍃", "🌙", "⭐", "🔥")

/**
 * Turn two cards at a time to find the six pairs. Finding them in six moves scores the full reward;
 * every extra move lowers it.
 */
@Composable
fun MemoryMatchGameScreen(reward: Int, onFinish: (Int) -> Unit, onClose: () -> Unit) {
    var cards by remember {
        // Ids are positions in the shuffled deck, so they stay unique even though every face
        // appears twice. remember keeps one shuffle for as long as the screen is shown.
        mutableStateOf((memoryMatchFaces + memoryMatchFaces).shuffled().mapIndexed { i, face -> MemoryCard(id = i, emoji = face) })
    }
    // Counts compared pairs, not single taps.
    var moves by remember { mutableStateOf(0) }
    // Recomputed from cards on every recomposition. It holds the face-up cards that are not yet
    // matched, so it has zero, one or two entries.
    val open = cards.filter { it.isFlipped && !it.isMatched }

    // Two unmatched cards stay face up for a moment, then turn back; taps wait until they have.
    LaunchedEffect(open.size) {
        // A match empties open at once, because matched cards drop out of it, so only a mismatch
        // reaches the delay.
        if (open.size < 2) return@LaunchedEffect
        delay(800)
        // Turns back every unmatched card, and matched cards stay face up.
        cards = cards.map { if (it.isMatched) it else it.copy(isFlipped = false) }
    }

    fun turn(card: MemoryCard) {
        // Ignores taps while two cards wait to turn back, and taps on a card that is already
        // showing.
        if (open.size >= 2 || card.isFlipped || card.isMatched) return
        val first = open.firstOrNull()
        cards = cards.map { if (it.id == card.id) it.copy(isFlipped = true) else it }
        // The first card of a move only turns face up; the move is counted on the second card.
        if (first == null) return
        moves += 1
        if (first.emoji == card.emoji) {
            // Marks every card with this face, which is exactly the two cards of the pair.
            cards = cards.map { if (it.emoji == card.emoji) it.copy(isMatched = true) else it }
            SoundEffects.playCoinSound()
            // Integer reward: with a reward of 100, six moves give 600 / 6 = 100 and eight moves
            // give 75. At least six moves are needed to reach this point, so the division never
            // sees zero.
            if (cards.all { it.isMatched }) onFinish(reward * memoryMatchFaces.size / moves)
        } else {
            SoundEffects.playErrorSound()
        }
    }

    DravilinLazyScreen(title = "Memory Match", subtitle = "Flip cards and match the pairs.") {
        item { Button(onClick = onClose) { Text("Back") } }
        // Matched cards are counted one by one, so halving gives pairs; for example, 4 matched
        // cards show 2/6.
        item { MetricRow(listOf("Moves" to "$moves", "Pairs" to "${cards.count { it.isMatched } / 2}/${memoryMatchFaces.size}")) }
        // Twelve cards in rows of four make three lazy items.
        for (row in cards.chunked(4)) item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                for (card in row) {
                    Box(
                        Modifier
                            .size(72.dp)
                            .background(if (card.isMatched) Color(0xFF16A34A) else Color(0xFF334155), RoundedCornerShape(12.dp))
                            .clickable { turn(card) },
                        contentAlignment = Alignment.Center
                    ) {
                        // Face-down cards show a question mark in place of their face.
                        Text(if (card.isFlipped || card.isMatched) card.emoji else "❓", fontSize = 30.sp)
                    }
                }
            }
        }
    }
}
