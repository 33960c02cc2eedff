/*
 * Fetches ranks and tiers concurrently within the caller's scope and pairs the results.
 */
package com.dravilin.app.ui.leaderboard

import androidx.compose.runtime.MutableState
import com.dravilin.app.network.models.LeaderboardEntry
import com.dravilin.app.network.models.Tier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

suspend fun CoroutineScope.loadRanksAndTiers(
    metricState: MutableState<String>,
    scopeState: MutableState<String>
): Pair<List<LeaderboardEntry>, List<Tier>> {
    val ranks = async { fetchRanks(metricState, scopeState) }
    val tiers = async { fetchLiveTiers() }

    // Awaits ranks first; a failure in either child fails the scope and cancels the other.
    return ranks.await() to tiers.await()
}
