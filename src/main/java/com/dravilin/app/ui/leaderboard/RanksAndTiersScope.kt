/*
 * Runs the concurrent rank and tier load in its own coroutine scope, so both fetches finish or
 * fail before returning.
 */
package com.dravilin.app.ui.leaderboard

import androidx.compose.runtime.MutableState
import com.dravilin.app.network.models.LeaderboardEntry
import com.dravilin.app.network.models.Tier
import kotlinx.coroutines.coroutineScope

suspend fun fetchRanksAndTiers(metricState: MutableState<String>, scopeState: MutableState<String>): Pair<List<LeaderboardEntry>, List<Tier>> = coroutineScope { loadRanksAndTiers(metricState, scopeState) }
