/*
 * Renders one question as a card in a lazy list, with the shared answers map keyed by the
 * question's list index. The card body lists the options, the accent turns blue once an answer is
 * stored, and score buttons write the tapped option into the map, which updates the card.
 */
package com.dravilin.app.ui.skills

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.dravilin.app.ui.common.InfoCard

internal class SkillsQuestionItem(
    private val items: List<SkillQuestion>,
    private val answers: SnapshotStateMap<Int, SkillOption>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Answers are keyed by position, not by question, so reordering items moves stored answers
        // to other questions. Titles count from one, so index 0 shows as "1. ".
        val q = items[index]
        InfoCard(
            title = "${index + 1}. ${q.title}",
            // The chosen option is ticked; the buttons below carry each option's score.
            body = q.options.joinToString("\n") { option -> "${if (answers[index] == option) "\u2713" else "\u2022"} ${option.score}. ${option.label}" },
            accent = Color(if (answers.containsKey(index)) 0xFF2563EB else 0xFF94A3B8),
            trailing = {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each option gets an equal-width button, and a tap replaces any earlier
                    // answer stored for this index.
                    q.options.forEach { option ->
                        OutlinedButton(onClick = { answers[index] = option }, modifier = Modifier.weight(1f)) { Text("${option.score}") }
                    }
                }
            }
        )
    }
}
