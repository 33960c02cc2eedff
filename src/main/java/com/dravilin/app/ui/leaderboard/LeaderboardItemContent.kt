/*
 * Renders one row of a lazy leaderboard list by taking the entry at the given index, working out
 * its score from the current metric and scope, and passing it to PlayerRow. Metric, scope and coin
 * settings come from shared mutable states, so rows recompose when those states change.
 */
package com.dravilin.app.ui.leaderboard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember

import com.dravilin.app.network.models.LeaderboardEntry

/**
 * Item content of the leaderboard list: renders the entry at the given index as a player row
 * and marks it as selected when clicked.
 */
internal class LeaderboardItemContent(
    private val items: List<com.dravilin.app.network.models.LeaderboardEntry>,
    private val currentUserId: String?,
    private val sessionName: String,
    private val metricDelegate: androidx.compose.runtime.MutableState<LeaderboardMetric>,
    private val scopeDelegate: androidx.compose.runtime.MutableState<LeaderboardScope>,
    private val coinSettingsDelegate: androidx.compose.runtime.MutableState<com.dravilin.app.network.models.CoinSettingsDto?>,
    private val selectedEntryDelegate: androidx.compose.runtime.MutableState<LeaderboardEntry?>
) {
    @Composable
    operator fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val entry = items[index]
        // Reading the states here makes this row recompose when any of them changes.
        val metric by metricDelegate
        val scope by scopeDelegate
        val coinSettings by coinSettingsDelegate
        val score = entry.displayScore(metric, scope)
        val coinSettingsSnap = coinSettings
        // Keyed on entry, so the click action is rebuilt only when the entry changes, not when the
        // metric or scope changes.
        val onClick = remember(entry) { EntrySelectAction(entry, selectedEntryDelegate) }
        PlayerRow(entry, score, currentUserId, sessionName, coinSettingsSnap, onClick)
    }

}
