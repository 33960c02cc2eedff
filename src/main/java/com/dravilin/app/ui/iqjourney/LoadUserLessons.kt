/*
 * Fetches the user's lesson records; a missing body becomes an empty list, while exceptions
 * propagate.
 */
package com.dravilin.app.ui.iqjourney

import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.UserLesson

internal suspend fun loadUserLessons(): List<UserLesson> {
    return RetrofitClient.eqApi.getUserLessons().body().orEmpty()
}
