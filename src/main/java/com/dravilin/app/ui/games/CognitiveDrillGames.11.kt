package com.dravilin.app.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
private fun MatchingPairsGame(onGameFinished: (Int) -> Unit, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val emojis = listOf("🍎", "🍌", "🍇", "🍓", "🍑", "🍍")
    var cards by remember { mutableStateOf<List<String>>(emptyList()) }
    var flipped by remember { mutableStateOf<List<Int>>(emptyList()) }
    var matched by remember { mutableStateOf<List<Int>>(emptyList()) }
    var lastPair by remember { mutableStateOf<String?>(null) }
    var moves by remember { mutableStateOf(0) }
    var score by remember { mutableStateOf(0) }
    var statusMessage by remember { mutableStateOf("Match all emoji pairs.") }

    fun initDeck() {
        // Each emoji appears exactly twice, giving 12 cards in 4 rows of 3.
        cards = (emojis + emojis).shuffled()
        flipped = emptyList()
        matched = emptyList()
        lastPair = null
        moves = 0
        score = 0
        statusMessage = "Match all emoji pairs."
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0F172A))
            .padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        DrillHeader("Matching Pairs", "Memory match card pairs", onBack)
        Text(
            text = statusMessage,
            color = Color(0xFF38BDF8),
            fontSize = 14.sp,
            textAlign = TextAlign.Center
        )

        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.Top
        ) {
            Text("Moves: $moves", color = Color.White, fontWeight = FontWeight.Bold)
            Text("Score: $score", color = Color(0xFFF59E0B), fontWeight = FontWeight.Bold)
        }

        if (cards.isNotEmpty()) {
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                modifier = Modifier.height(280.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                itemsIndexed(cards) { idx, card ->
                    val isFlipped = idx in flipped || idx in matched
                    val isMatched = idx in matched
                    Card(
                        modifier = Modifier
                            .height(80.dp)
                            .fillMaxWidth()
                            .clickable {
                                if (idx in matched) return@clickable
                                // Only two cards can be face-up at once, and flipped is cleared
                                // only after the 800 ms delay, so taps made while a pair is being
                                // resolved are ignored. Re-tapping the same face-up card is also
                                // ignored, so it cannot count as its own match.
                                if (flipped.size < 2 && idx !in flipped) {
                                    val newFlipped = flipped + idx
                                    flipped = newFlipped
                                    if (newFlipped.size == 2) {
                                        // Moves count completed pairs of flips, not single taps.
                                        moves++
                                        val firstCard = cards[newFlipped[0]]
                                        val secondCard = cards[newFlipped[1]]
                                        // The coroutine belongs to this composition's scope, so
                                        // leaving the screen during the delay cancels it and the
                                        // pair is never resolved.
                                        scope.launch {
                                            // Keep both cards visible briefly before resolving the pair
                                            delay(800)
                                            if (firstCard == secondCard) {
                                                // Indices are stored, not emoji. With 6 emoji dealt
                                                // twice, matched reaches 12 == cards.size after the
                                                // sixth pair.
                                                matched = matched + newFlipped[0] + newFlipped[1]
                                                // Each pair scores 50, so a full board scores 300 no
                                                // matter how many moves it took.
                                                score += 50
                                                lastPair = firstCard
                                                statusMessage = "Nice! You matched $firstCard."
                                                if (matched.size == cards.size) {
                                                    statusMessage = "🎉 All pairs matched! Tap Finish."
                                                }
                                            } else {
                                                statusMessage = "Try again!"
                                            }
                                            // This runs for a match and a miss alike, and it is
                                            // what lets the next pair be flipped.
                                            flipped = emptyList()
                                        }
                                    }
                                }
                            },
                        colors = CardDefaults.cardColors(
                            containerColor = when {
                                // Matched is checked first because matched cards also count as
                                // flipped.
                                isMatched -> Color(0xFF2E7D32)
                                isFlipped -> Color(0xFF2196F3)
                                else -> Color(0xFF1D3145)
                            }
                        )
                    ) {
                        Column(
                            modifier = Modifier.fillMaxSize(),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.Center
                        ) {
                            Text(
                                text = if (isFlipped) card else "❓",
                                fontSize = 32.sp
                            )
                        }
                    }
                }
            }
        }

        // The weight pushes the action button to the bottom of the screen.
        Spacer(modifier = Modifier.weight(1f))
        // The deal button shows only before the first deal, so here initDeck runs only once.
        if (cards.isEmpty()) {
            Button(
                onClick = { initDeck() },
                modifier = Modifier.fillMaxWidth().height(48.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF2563EB)
                )
            ) { Text("🔄 Start Game / Shuffle") }
        } else {
            // Finish can be tapped before every pair is matched and submits the score so far.
            Button(
                onClick = {
                    onGameFinished(score)
                },
                modifier = Modifier.fillMaxWidth().height(48.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF16A34A)
                )
            ) { Text("Finish & Submit Score ($score)", color = Color.White, fontWeight = FontWeight.Bold) }
        }
    }
}
