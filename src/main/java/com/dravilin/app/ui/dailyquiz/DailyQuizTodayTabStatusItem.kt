/*
 * Renders one daily quiz status row of a lazy list: the index picks the status, and a remembered
 * QuizStatusAction9 built from it, the scope and the shared answer, quiz, result and error state
 * goes to QuizHubStatusCard.
 */
package com.dravilin.app.ui.dailyquiz

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.dravilin.app.network.models.DailyQuizStatus
import kotlinx.coroutines.CoroutineScope

class DailyQuizTodayTabStatusItem(
    private val items: List<DailyQuizStatus>,
    private val coroutineScope: CoroutineScope,
    private val answers: SnapshotStateMap<String, String>,
    private val activeQuiz: MutableState<DailyQuizActive?>,
    private val result: MutableState<DailyQuizResultData?>,
    private val error: MutableState<String?>
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val status = items[index]
        // Keyed on status and scope only, so the same action object survives recompositions until
        // either of them changes.
        val action = remember(status, coroutineScope) {
            QuizStatusAction9(status, coroutineScope, answers, activeQuiz, result, error)
        }
        QuizHubStatusCard(status, action)
    }
}
