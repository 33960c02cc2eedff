package com.dravilin.app.ui.community

import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.DailyQuizStatus

/**
 * Loads daily quizzes list. Returns an empty list if the response has no body.
 */
internal suspend fun loadDailyQuizzes(): List<DailyQuizStatus> {
    // Exceptions reach the caller; a failed status or missing body gives an empty list.
    val response = RetrofitClient.eqApi.getDailyQuizzes()
    return response.body() ?: emptyList()
}
