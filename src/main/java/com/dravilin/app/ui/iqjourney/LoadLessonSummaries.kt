/*
 * Fetches lesson summaries; a missing body yields an empty list, while request exceptions
 * propagate.
 */
package com.dravilin.app.ui.iqjourney

import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.Lesson

internal suspend fun loadLessonSummaries(): List<Lesson> {
    return RetrofitClient.eqApi.getLessonSummaries().body().orEmpty()
}
