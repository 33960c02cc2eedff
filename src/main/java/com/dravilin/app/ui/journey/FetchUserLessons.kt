/*
 * Loads user lessons; a null body becomes empty, while call exceptions propagate.
 */
package com.dravilin.app.ui.journey

import com.dravilin.app.network.RetrofitClient

internal suspend fun fetchUserLessons() = RetrofitClient.eqApi.getUserLessons().body().orEmpty()
