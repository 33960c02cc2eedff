/*
 * Starts three leaderboard requests concurrently and writes each result into its Compose state,
 * giving up silently on timeout or failure.
 */
package com.dravilin.app.ui.leaderboard

import androidx.compose.runtime.MutableState
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.ActiveUsersMilestonesResponse
import com.dravilin.app.network.models.CoinSettingsDto
import com.dravilin.app.network.models.WeeklyScholarWinner
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun loadExtras(
    winners: MutableState<List<WeeklyScholarWinner>>,
    milestones: MutableState<ActiveUsersMilestonesResponse?>,
    coinSettings: MutableState<CoinSettingsDto?>
) {
    try {
        // After 5000 ms the block is cancelled and yields null; states already assigned keep their
        // new values.
        withTimeoutOrNull(5000L) {
            // A failing request cancels its siblings here, and the exception reaches the catch
            // below.
            coroutineScope {
                val winnersRequest = async { RetrofitClient.eqApi.getWeeklyScholars().body() }
                val milestonesRequest = async { fetchActiveUsersMilestones() }
                val settingsRequest = async { RetrofitClient.eqApi.getPublicCoinSettings().body() }
                // A null response body or winners list becomes an empty list.
                winners.value = winnersRequest.await()?.winners.orEmpty()
                milestones.value = milestonesRequest.await()
                coinSettings.value = settingsRequest.await()
            }
        }
    } catch (e: Exception) {
        // On failure the states keep whatever they already hold.
    }
}
