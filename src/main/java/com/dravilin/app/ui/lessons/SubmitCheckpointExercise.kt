/*
 * Submits a checkpoint exercise through the caller's Compose state holders, uploading the chosen
 * photo first when an image is needed. The URL returned by the upload goes into the completion
 * request along with the trimmed text. Any failed step throws, and its message becomes the shown
 * message; the submitting flag is cleared in every case. After success the checkpoint is fetched
 * again to replace the displayed data.
 */
package com.dravilin.app.ui.lessons

import android.net.Uri
import android.provider.OpenableColumns
import androidx.compose.runtime.MutableState
import com.dravilin.app.network.RetrofitClient
import com.dravilin.app.network.models.CheckpointResponse
import com.dravilin.app.network.models.ExerciseSubmissionRequest
import com.dravilin.app.network.models.LessonCheckpoint
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun CheckpointDetailFragment.submitCheckpointExercise(
    needsImage: Boolean,
    lessonId: String?,
    checkpointId: String?,
    checkpoint: LessonCheckpoint,
    submittingExerciseState: MutableState<Boolean>,
    exerciseMessageState: MutableState<String?>,
    selectedImageUriState: MutableState<Uri?>,
    submissionTextState: MutableState<String>,
    needsText: Boolean,
    exerciseCompletedLocallyState: MutableState<Boolean>,
    dataState: MutableState<CheckpointResponse?>
) {
    // Marks the submission as in progress and clears any earlier message before network work
    // starts.
    submittingExerciseState.value = true
    exerciseMessageState.value = null
    try {
        val uploadedUrl = if (needsImage) {
            val sourceUri = selectedImageUriState.value
                ?: throw IllegalStateException("Choose a photo first")
            val resolver = requireContext().contentResolver
            val imageBytes = resolver.openInputStream(sourceUri)?.use { it.readBytes() }
                ?: throw IllegalStateException("Cannot read selected photo")
            // The limit is 10 × 1024 × 1024 = 10,485,760 bytes, checked only after the whole
            // stream has been read into memory.
            if (imageBytes.size > 10 * 1024 * 1024) {
                throw IllegalStateException("Photo must be smaller than 10 MB")
            }
            val mimeType = resolver.getType(sourceUri) ?: "image/jpeg"
            // The display name comes from the first cursor row; a missing column, an empty cursor
            // or a null cursor falls back to the default name.
            val fileName = resolver.query(sourceUri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { cursor ->
                    val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
                }
                ?: "exercise-photo.jpg"
            val filePart = MultipartBody.Part.createFormData(
                "file",
                fileName,
                imageBytes.toRequestBody(mimeType.toMediaTypeOrNull())
            )
            val uploadResponse = RetrofitClient.eqApi.uploadExerciseImage(filePart)
            // A success status whose body has a missing or blank url still counts as a failed
            // upload.
            if (!uploadResponse.isSuccessful || uploadResponse.body()?.url.isNullOrBlank()) {
                throw IllegalStateException("Could not upload the selected photo")
            }
            uploadResponse.body()?.url
        } else {
            null
        }

        val submitResponse = RetrofitClient.eqApi.completeCheckpointExercise(
            lessonId.orEmpty(),
            checkpointId.orEmpty(),
            ExerciseSubmissionRequest(
                submissionTextState.value.trim().takeIf { needsText && it.isNotEmpty() },
                uploadedUrl
            )
        )
        if (!submitResponse.isSuccessful) {
            throw IllegalStateException("Could not complete this exercise")
        }

        exerciseCompletedLocallyState.value = true

        exerciseMessageState.value =
            "Exercise completed. You earned ${
                submitResponse.body()?.coinsEarned ?: checkpoint.exerciseRewardCoins
            } Yellow Coins."
        // Refresh errors are swallowed so that a failing refresh does not replace the completion
        // message with an error.
        val refreshResponse = try {
            RetrofitClient.eqApi.getLessonCheckpoint(lessonId.orEmpty(), checkpointId.orEmpty())
        } catch (refreshException: Exception) {
            null
        }
        if (refreshResponse != null && refreshResponse.isSuccessful) {
            dataState.value = refreshResponse.body()
        }
    } catch (exception: Exception) {
        // Messages from the checks above are shown to the user directly.
        exerciseMessageState.value = exception.message ?: "Could not submit this exercise."
    } finally {
        submittingExerciseState.value = false
    }
}
