/*
 * Requests active-users milestones from the API, yielding null whenever the response has no body.
 */
package com.dravilin.app.ui.leaderboard

import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.ActiveUsersMilestonesResponse

suspend fun fetchActiveUsersMilestones(): ActiveUsersMilestonesResponse? {
    return RetrofitClient.eqApi.getActiveUsersMilestones().body()
}
