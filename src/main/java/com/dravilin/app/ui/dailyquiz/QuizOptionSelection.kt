/*
 * Serves as an option click handler that writes the tapped option id into the shared answers map
 * under the question's id. It replaces any earlier pick and ignores questions without an id.
 */
package com.dravilin.app.ui.dailyquiz

import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.dravilin.app.network.models.QuizQuestion

internal class QuizOptionSelection(
    private val question: QuizQuestion,
    private val answers: SnapshotStateMap<String, String>
) : (String) -> Unit {
    override fun invoke(optionId: String) {
        val questionId = question.id ?: return
        answers[questionId] = optionId
    }
}
