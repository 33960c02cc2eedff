/*
 * Re-fetches a lesson checkpoint and writes the response body into a Compose state holder. It is
 * called as a suspend function object, and the CoroutineScope it receives is not used.
 */
package com.dravilin.app.ui.lessons

import androidx.compose.runtime.MutableState
import com.dravilin.app.network.RetrofitClient
import kotlinx.coroutines.CoroutineScope

class CheckpointDataLoader(
    private val lessonId: String,
    private val checkpointId: String,
    private val data: MutableState<com.dravilin.app.network.models.CheckpointResponse?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val response = RetrofitClient.eqApi.getLessonCheckpoint(lessonId, checkpointId)
            // Non-successful responses leave the state as it was.
            if (response.isSuccessful) {
                data.value = response.body()
            }
        } catch (e: Exception) {
            // A failed refresh keeps the current checkpoint data
        }
    }
}
