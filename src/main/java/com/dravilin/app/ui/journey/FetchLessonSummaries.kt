/*
 * Loads lesson summaries; a null body becomes empty, while call exceptions propagate.
 */
package com.dravilin.app.ui.journey

import com.dravilin.app.network.RetrofitClient

internal suspend fun fetchLessonSummaries() = RetrofitClient.eqApi.getLessonSummaries().body().orEmpty()
