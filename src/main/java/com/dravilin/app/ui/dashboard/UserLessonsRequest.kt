/*
 * Fetches user lessons; a failed or bodiless response gives an empty list.
 */
package com.dravilin.app.ui.dashboard

import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.UserLesson

suspend fun userLessonsRequest(): List<UserLesson> =
    RetrofitClient.eqApi.getUserLessons().body() ?: emptyList()
