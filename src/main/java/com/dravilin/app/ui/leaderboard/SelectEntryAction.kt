/*
 * Click callback bound to one leaderboard entry; invoking it hands that entry and the
 * selected-entry state to selectEntry.
 */
package com.dravilin.app.ui.leaderboard

import androidx.compose.runtime.MutableState
import com.dravilin.app.network.models.LeaderboardEntry

private class SelectEntryAction(
    private val entry: LeaderboardEntry,
    private val selectedEntry: MutableState<LeaderboardEntry?>
) : Function0<Unit> {
    override fun invoke() {
        selectEntry(selectedEntry, entry)
    }
}
