/*
 * Requests the weekly scholars and returns Retrofit's parsed body, which is null for an
 * unsuccessful response.
 */
package com.dravilin.app.ui.gurukul

import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.WeeklyScholarsResponse

suspend fun fetchWeeklyScholars(): WeeklyScholarsResponse? = RetrofitClient.eqApi.getWeeklyScholars().body()
