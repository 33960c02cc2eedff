/*
 * Fills the caller's state holders from the server, with loading true for the whole call. Each
 * fetch failure becomes a null rather than an error, and skills is copied from the profile that
 * results.
 */
package com.dravilin.app.ui.gurukul

import androidx.compose.runtime.MutableState
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.GurukulProfile
import com.dravilin.app.network.models.SkillNode
import com.dravilin.app.network.models.WeeklyScholarsResponse
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

// Loads the profile, the skill tree and the weekly scholars in parallel
internal suspend fun loadGurukul(
    loading: MutableState<Boolean>,
    profile: MutableState<GurukulProfile?>,
    scholars: MutableState<WeeklyScholarsResponse?>,
    skills: MutableState<List<SkillNode>?>,
    error: MutableState<String?>,
) {
    loading.value = true
    try {
        coroutineScope {
            val profileReq = async {
                val fetchedProfile = runCatching { fetchGurukulProfile() }.getOrNull()
                val skillTree = runCatching { RetrofitClient.eqApi.getSkillTree().body() }.getOrNull()
                // The profile is null only when both fetches fail. If just the profile fails, a
                // default GurukulProfile carries the fetched tree, and a failed tree becomes an
                // empty list.
                if (fetchedProfile == null && skillTree == null) null
                else (fetchedProfile ?: GurukulProfile()).copy(skillTree = skillTree.orEmpty())
            }
            val scholarsReq = async {
                runCatching { fetchWeeklyScholars() }.getOrNull()
            }
            profile.value = profileReq.await()
            scholars.value = scholarsReq.await()
            // Read from the profile, so skills becomes an empty list, not null, when both fetches
            // failed.
            skills.value = profile.value?.skillTree.orEmpty()
        }
    } catch (e: Exception) {
        error.value = "Gurukul data could not be loaded. Please check your connection and try again."
    } finally {
        // Runs in finally, so loading turns false after success and failure alike.
        loading.value = false
    }
}
