/*
 * Holds one snapshot of what the home screen shows. Its defaults let the screen render before any
 * data arrives: empty lists, null optional sections and a zeroed progress record labelled "Tier
 * pending". failedRequests collects the names of failed requests.
 */
package com.dravilin.app.ui.home

import com.dravilin.app.network.models.AuthUser
import com.dravilin.app.network.models.DailyQuizStatus
import com.dravilin.app.network.models.DevilJourneyStatus
import com.dravilin.app.network.models.Expert
import com.dravilin.app.network.models.GameResult
import com.dravilin.app.network.models.Lesson
import com.dravilin.app.network.models.QuizAttempt
import com.dravilin.app.network.models.TodayCheckupResponse
import com.dravilin.app.network.models.UserProgress
import com.dravilin.app.network.models.XPSummary

data class HomeUiState(
    val user: AuthUser? = null,
    val progress: UserProgress = UserProgress(null, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, null, "Tier pending"),
    val xpSummary: XPSummary = XPSummary(),
    val lessonSummaries: List<Lesson> = emptyList(),
    val experts: List<Expert> = emptyList(),
    val quizzes: List<DailyQuizStatus> = emptyList(),
    val gameResults: List<GameResult> = emptyList(),
    val quizAttempts: List<QuizAttempt> = emptyList(),
    val checkup: TodayCheckupResponse? = null,
    val devilStatus: DevilJourneyStatus? = null,
    val failedRequests: Set<String> = emptySet(),
    val isRefreshing: Boolean = false,
    val hasLoadedCore: Boolean = false
) {
    /**
     * This is null when nothing failed. Otherwise the names are sorted, the first three are shown
     * and the rest are counted. For example, {xp, quiz, lessons, games, experts} gives "experts,
     * games, lessons and 2 more". With three or fewer failures, remaining is zero or less, so the
     * suffix is dropped.
     */
    val statusMessage: String?
        get() = if (failedRequests.isEmpty()) null else {
            val visible = failedRequests.sorted().take(3).joinToString(", ")
            val remaining = failedRequests.size - 3
            "Couldn’t refresh $visible${if (remaining > 0) " and $remaining more" else ""}. Showing saved data."
        }
}
