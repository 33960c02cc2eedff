/*
 * Fetches live tiers; a missing body or tier list yields empty.
 */
package com.dravilin.app.ui.leaderboard

import com.dravilin.app.network.RetrofitClient

suspend fun fetchLiveTiers() = RetrofitClient.eqApi.getTiers().body()?.tiers.orEmpty()
