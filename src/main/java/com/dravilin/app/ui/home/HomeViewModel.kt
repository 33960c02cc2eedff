/*
 * Holds the home screen's state in one StateFlow and fills it from repository calls. refresh
 * records the daily login first, then loads profile, progress and XP in parallel, marks core data
 * as loaded, and then loads the remaining sections in parallel. Each call's Result passes through
 * applyResult, which merges a success through its reducer and adds or removes that call's label in
 * failedRequests. A refresh is skipped while one is flagged as running, or within the TTL of the
 * last completed one unless forced.
 */
package com.dravilin.app.ui.home

import android.os.SystemClock
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class HomeViewModel(
    private val repository: HomeRepository = HomeRepository(),
) : ViewModel() {

    private val _uiState = MutableStateFlow(HomeUiState())

    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    /**
     * Elapsed-realtime stamp of the last finished refresh. 0 means none has finished yet, so the
     * TTL check cannot block until one has.
     */
    private var lastRefreshElapsed = 0L

    fun seedCachedWallet(greenCoins: Int, yellowCoins: Int) {
        // After the core load, progress holds fetched values, and seeding now would overwrite them
        // with cached coins.
        if (_uiState.value.hasLoadedCore) {
            return
        }
        _uiState.update {
            it.copy(
                progress = it.progress.copy(
                    greenCoins = greenCoins,
                    yellowCoins = yellowCoins,
                ),
            )
        }
    }

    fun refresh(force: Boolean = false) {
        // isRefreshing is set only inside the launched coroutine and cleared at its end.
        if (_uiState.value.isRefreshing) {
            return
        }
        val now = SystemClock.elapsedRealtime()
        // Example: last refresh stamped at 100_000 ms, a call at 130_000 gives 30_000 < 60_000 and
        // is skipped, while a call at 170_000 runs.
        if (!force && lastRefreshElapsed > 0L && now - lastRefreshElapsed < CACHE_TTL_MS) {
            return
        }

        viewModelScope.launch {
            _uiState.update {
                // Clearing the set at the start means the labels describe only this run's
                // failures.
                it.copy(
                    isRefreshing = true,
                    failedRequests = emptySet(),
                )
            }

            // This runs alone, before the parallel loads. Any updatedProgress it returns is later
            // replaced if getProgress succeeds.
            repository.recordDailyLogin().applyResult("daily login") { state, value ->
                value.updatedProgress?.let { state.copy(progress = it) } ?: state
            }

            // coroutineScope suspends until all three children finish, so hasLoadedCore is set
            // only after each core call has succeeded or failed.
            coroutineScope {
                launch {
                    repository.getUser().applyResult("profile") { state, user ->
                        state.copy(user = user)
                    }
                }
                launch {
                    repository.getProgress().applyResult("progress") { state, progress ->
                        state.copy(progress = progress)
                    }
                }
                launch {
                    repository.getXPSummary().applyResult("XP") { state, summary ->
                        state.copy(xpSummary = summary)
                    }
                }
            }

            // Set even when core calls failed, which stops later seedCachedWallet calls.
            _uiState.update { it.copy(hasLoadedCore = true) }

            coroutineScope {
                launch {
                    repository.getLessonSummaries().applyResult("lessons") { state, lessons ->
                        state.copy(lessonSummaries = lessons)
                    }
                }
                launch {
                    repository.getExperts().applyResult("experts") { state, experts ->
                        state.copy(experts = experts)
                    }
                }
                launch {
                    repository.getDailyQuizzes().applyResult("daily quizzes") { state, quizzes ->
                        state.copy(quizzes = quizzes)
                    }
                }
                launch {
                    repository.getGameResults().applyResult("game history") { state, games ->
                        state.copy(gameResults = games)
                    }
                }
                launch {
                    repository.getQuizHistory().applyResult("quiz history") { state, quizzes ->
                        state.copy(quizAttempts = quizzes)
                    }
                }
                launch {
                    repository.getTodayCheckup().applyResult("checkup") { state, checkup ->
                        state.copy(checkup = checkup)
                    }
                }
                launch {
                    // The daily check only affects the failed-request set; the status is read afterwards.
                    repository.checkDevilDay().applyResult("daily vault") { state, _ -> state }
                    repository.getDevilStatus().applyResult("vault status") { state, devilStatus ->
                        state.copy(devilStatus = devilStatus)
                    }
                }
            }

            // Stamped at completion rather than start, so the TTL counts from when loading ended.
            lastRefreshElapsed = SystemClock.elapsedRealtime()
            _uiState.update { it.copy(isRefreshing = false) }
        }
    }

    /**
     * update reapplies the reducer to the current state, so sibling coroutines writing at the same
     * time keep each other's fields.
     */
    private fun <T> Result<T>.applyResult(
        label: String,
        reducer: (HomeUiState, T) -> HomeUiState,
    ) {
        fold(
            onSuccess = { value ->
                _uiState.update { state ->
                    reducer(state, value).copy(failedRequests = state.failedRequests - label)
                }
            },
            onFailure = {
                _uiState.update { state ->
                    state.copy(failedRequests = state.failedRequests + label)
                }
            },
        )
    }

    private companion object {
        /**
         * One minute between unforced refreshes.
         */
        const val CACHE_TTL_MS = 60_000L
    }
}
