/*
 * Shows cached entries for the current scope and metric at once, then replaces them with freshly
 * fetched ranks and caches those. Tiers change only when a non-empty list arrives. On a
 * five-second timeout or any other failure, the cached entries stay and an error message is set.
 */
package com.dravilin.app.ui.leaderboard

import androidx.compose.runtime.MutableState
import com.dravilin.app.network.models.LeaderboardEntry
import com.dravilin.app.network.models.Tier
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withTimeoutOrNull

suspend fun refreshLeaderboard(
    scopeState: MutableState<String>,
    metricState: MutableState<String>,
    cacheState: MutableState<Map<String, List<LeaderboardEntry>>>,
    entriesState: MutableState<List<LeaderboardEntry>>,
    loadingState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    tiersState: MutableState<List<Tier>>
) {
    // Scope "week" with metric "steps" gives "week_steps", so each pair keeps its own cache slot.
    val cacheKey = "${scopeState.value}_${metricState.value}"
    entriesState.value = cacheState.value[cacheKey].orEmpty()
    // Loading shows only when nothing is cached.
    loadingState.value = entriesState.value.isEmpty()
    errorState.value = null

    try {
        withTimeoutOrNull(5_000L) {
            val (ranks, tiers) = fetchRanksAndTiers(metricState, scopeState)
            entriesState.value = ranks
            cacheState.value = cacheState.value + (cacheKey to ranks)
            if (tiers.isNotEmpty()) {
                tiersState.value = tiers
            }
        } ?: run { errorState.value = "The leaderboard is taking longer than expected." }
    } catch (e: CancellationException) {
        // Rethrown so cancellation skips the generic error branch below.
        throw e
    } catch (e: Exception) {
        errorState.value = "The leaderboard could not be refreshed."
    } finally {
        // Loading is cleared on success, timeout and error alike. A load cancelled by a new
        // period or metric leaves it to the load that replaced it.
        if (currentCoroutineContext().isActive) loadingState.value = false
    }
}
