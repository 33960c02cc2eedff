/*
 * Renders one question card and reads and writes its answer in the shared map. The key is "q" plus
 * the one-based index, so index 0 is stored as "q1". remember keyed on that id keeps the same
 * select callback across recompositions.
 */
package com.dravilin.app.ui.checkup

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap

@Composable
internal fun QuestionItem(
    items: List<String>,
    answers: SnapshotStateMap<String, Int>,
    scope: LazyItemScope,
    index: Int
) {
    val questionText = items[index]
    val questionId = "q${index + 1}"
    MentalQuestionCard(
        number = index + 1,
        question = questionText,
        selectedValue = answers[questionId],
        onSelect = remember(questionId) {
            { score: Int ->
                answers[questionId] = score
            }
        }
    )
}
