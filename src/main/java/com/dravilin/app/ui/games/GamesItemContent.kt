/*
 * Adds one lazy-list item per game mode, each drawn as an InfoCard. For every mode it derives a
 * short code from the mode id, picks an accent color from the category id, finds the best recorded
 * score, and builds the card body from the description, difficulty, reward and score. The caller's
 * actions slot is rendered inside each card and gets the mode, short code and color, so its
 * controls can match the card.
 */
package com.dravilin.app.ui.games

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.dravilin.app.network.models.GameMode
import com.dravilin.app.network.models.GameResult
import com.dravilin.app.ui.common.InfoCard

// One info card per game mode; the history is read inside each item so the high score stays current.
fun LazyListScope.GamesItemContent(
    modes: List<GameMode>,
    catId: String,
    historyOf: () -> List<GameResult>,
    actions: @Composable (mode: GameMode, shortCode: String, catColor: Color) -> Unit
) {
    items(modes) { mode ->
            val shortCode = getShortCode(mode.id)
            // Memory and logical categories pick their color per game from the short code, each
            // other known category has one fixed color, and any unrecognized category falls back
            // to blue.
            val catColor = when(catId) {
                "Memory Brain" -> getMnemonicColor(shortCode)
                "Logical Brain" -> getLogicColor(shortCode)
                "Focus" -> Color(0xFF0EA5E9)      // Sky blue
                "Relax Mode" -> Color(0xFF10B981) // Emerald
                "Reflexes Games" -> Color(0xFFEF4444) // Red
                "Emotional Brain" -> Color(0xFF8B5CF6) // Violet
                "Moral Brain" -> Color(0xFFF59E0B) // Amber
                "Creative Brain" -> Color(0xFFEC4899) // Pink
                "Out of Box" -> Color(0xFF14B8A6) // Teal
                else -> Color(0xFF3B82F6)
            }
            
                                    // Results are matched by mode title, not id. Empty or
                                    // unmatched history gives null; for example, scores 40 and 75
                                    // under this title give 75.
                                    val highScore = historyOf().filter { it.gameType == mode.title }.maxOfOrNull { it.score }
                                    // With null, the suffix is empty and the body ends at the
                                    // reward line.
                                    val highScoreText = if (highScore != null) " | 🏆 High Score: $highScore" else ""
                                    
                                    InfoCard(
                                        title = mode.title,
                                        body = "${mode.description}\nDifficulty: ${mode.difficulty} - Reward ${mode.reward} coins$highScoreText", 
                                        accent = catColor
                                    ) {
                                        // Actions get the same color used as the card accent.
                                        actions(mode, shortCode, catColor)
                                    }
    }
}
