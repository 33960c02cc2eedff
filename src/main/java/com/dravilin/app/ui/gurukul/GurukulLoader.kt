/*
 * Holds the screen's five Compose state holders and forwards them unchanged to loadGurukul, so
 * callers can start the load with one call.
 */
package com.dravilin.app.ui.gurukul

import androidx.compose.runtime.MutableState
import com.dravilin.app.network.models.GurukulProfile
import com.dravilin.app.network.models.SkillNode
import com.dravilin.app.network.models.WeeklyScholarsResponse

internal class GurukulLoader(
    private val loading: MutableState<Boolean>,
    private val profile: MutableState<GurukulProfile?>,
    private val scholars: MutableState<WeeklyScholarsResponse?>,
    private val skills: MutableState<List<SkillNode>?>,
    private val error: MutableState<String?>,
) {
    /**
     * Suspending, so it must run inside a coroutine; every call reuses the same five holders.
     */
    suspend fun load() = loadGurukul(
        loading = loading,
        profile = profile,
        scholars = scholars,
        skills = skills,
        error = error,
    )
}
