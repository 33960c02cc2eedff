/*
 * Renders one quiz question row: picks the question by index, reads its answer from the shared map
 * and passes a remembered QuestionAnswerHandler to QuestionItem.
 */
package com.dravilin.app.ui.dailyquiz

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.dravilin.app.network.models.QuizQuestion

class DailyQuizQuestionItem(
    private val items: List<QuizQuestion>,
    private val answers: SnapshotStateMap<String, String>
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val question = items[index]
        // Snapshot read: null while unanswered, and a change to this entry recomposes the row.
        val answer = answers[question.id]
        val onAnswer = remember(question) {
            QuestionAnswerHandler(question, answers)
        }
        QuestionItem(question, answer, onAnswer)
    }
}
