/*
 * Fetches lesson summaries; a failed or bodiless response yields an empty list.
 */
package com.dravilin.app.ui.dashboard

import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.Lesson

internal suspend fun loadLessons(): List<Lesson> {
    return RetrofitClient.eqApi.getLessonSummaries().body().orEmpty()
}
