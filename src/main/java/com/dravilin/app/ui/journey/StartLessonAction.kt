package com.dravilin.app.ui.journey

import androidx.compose.runtime.MutableState
import com.dravilin.app.network.models.Lesson
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private class StartLessonAction(
    private val lesson: Lesson,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val actionMessage: MutableState<String?>,
    private val fragment: JourneyFragment,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val lessons: MutableState<List<Lesson>>,
    private val userLessons: MutableState<List<com.dravilin.app.network.models.UserLesson>>,
    private val iqUnlocked: MutableState<Boolean?>,
    private val iqSkills: MutableState<List<com.dravilin.app.network.models.SkillNode>>
) : () -> Unit {
    override fun invoke() {
        // A lesson without an id does nothing at all: no message is shown and nothing is fetched.
        val lessonId = lesson.id ?: return
        actionMessage.value = "Starting lesson..."
        // The three fetches run one after another. A lesson or user-lesson call that throws skips
        // every state update and lands in the catch block.
        scope.launch {
            try {
                val refreshedLessons = fetchLessonSummaries()
                val refreshedUserLessons = fetchUserLessons()
                val refreshedProfile = fetchGurukulProfile()
                // All UI state is written together on the main thread, so the screen never shows
                // the new lessons alongside old progress.
                withContext(kotlinx.coroutines.Dispatchers.Main) {
                    lessons.value = refreshedLessons
                    userLessons.value = refreshedUserLessons
                    // A missing profile sets the unlock flag to null and clears the skills.
                    iqUnlocked.value = refreshedProfile?.isUnlocked
                    iqSkills.value = refreshedProfile?.unlockedSkills ?: emptyList()
                    actionMessage.value = "Lesson started."
                }
            } catch (_: Exception) {
                withContext(kotlinx.coroutines.Dispatchers.Main) {
                    actionMessage.value = "Lesson start failed."
                    error.value = "Lesson start failed."
                }
            }
        }
    }
}
