/*
 * Loads a lesson checkpoint into Compose state holders and sets the loading, error, lockedInfo or
 * data holder depending on the outcome. Each run first clears any earlier error and locked state,
 * and loading is reset to false on every exit path. A successful load also updates the journey
 * screen's active selection.
 */
package com.dravilin.app.ui.lessons

import androidx.compose.runtime.MutableState
import com.google.gson.Gson
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.ui.journey.JourneyFragment
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

class CheckpointLoader(
    private val lessonId: String?,
    private val checkpointId: String?,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val lockedInfo: MutableState<com.dravilin.app.network.models.LockedCheckpointError?>,
    private val data: MutableState<com.dravilin.app.network.models.CheckpointResponse?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Both ids are required. A null or empty id reports an error without any network call and
        // leaves data unchanged.
        if (lessonId.isNullOrEmpty() || checkpointId.isNullOrEmpty()) {
            error.value = "Missing lesson or checkpoint parameters."
            loading.value = false
            return
        }

        loading.value = true
        error.value = null
        lockedInfo.value = null
        try {
            val response = RetrofitClient.eqApi.getLessonCheckpoint(lessonId, checkpointId)
            if (response.isSuccessful) {
                data.value = response.body()
                // A null body still overwrites data with null. Only a body that contains a lesson
                // updates the journey selection.
                data.value?.lesson?.let { lesson ->
                    JourneyFragment.updateActiveSelection(
                        lesson.category,
                        lesson.modeId,
                        lesson.displayOrder,
                        lesson.id
                    )
                }
            } else if (response.code() == 403) {
                // A 403 response is shown as locked info. A Gson parse failure falls through to
                // the generic catch below, and an empty body is replaced by a default built from
                // the requested ids.
                val errorBody = response.errorBody()?.string()
                if (!errorBody.isNullOrEmpty()) {
                    val lockedError = Gson().fromJson(errorBody, com.dravilin.app.network.models.LockedCheckpointError::class.java)
                    lockedInfo.value = lockedError
                } else {
                    lockedInfo.value = com.dravilin.app.network.models.LockedCheckpointError(
                        "Complete the previous checkpoint quiz before opening this checkpoint.",
                        lessonId,
                        checkpointId
                    )
                }
            } else if (response.code() == 401) {
                error.value = "Session expired or unauthorized. Please log out from the menu and log back in."
            } else {
                // Any other failure shows the error body text, or the HTTP status message when
                // there is no body.
                val errorStr = response.errorBody()?.string() ?: response.message()
                error.value = "Checkpoint locked or unavailable: $errorStr"
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            error.value = "Could not load checkpoint data."
        } finally {
            loading.value = false
        }
    }
}
