package com.dravilin.app.ui.leaderboard

import androidx.compose.runtime.MutableState
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.LeaderboardEntry

/**
 * A non-successful response has no body and yields an empty list, so an empty result may mean a
 * failed request.
 */
suspend fun fetchRanks(metricState: MutableState<String>, scopeState: MutableState<String>): List<LeaderboardEntry> {
    // The "devil" metric has its own endpoint that ignores the scope
    return if (metricState.value == "devil") RetrofitClient.eqApi.getDevilLeaderboard().body().orEmpty()
    else RetrofitClient.eqApi.getLeaderboard(scopeState.value, metricState.value).body().orEmpty()
}
