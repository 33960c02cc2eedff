/*
 * A click handler that starts a lesson. It shows a progress message at once, then runs
 * startLessonAndOpen in a coroutine on the given scope. The fragment and each MutableState holder
 * pass through unchanged to that flow, so the loading, error, lessons and skill updates it makes
 * reach whoever reads them.
 */
package com.dravilin.app.ui.journey

import androidx.compose.runtime.MutableState
import com.dravilin.app.network.models.Lesson
import kotlinx.coroutines.launch

internal class StartLessonAction(
    private val lesson: Lesson,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val actionMessage: MutableState<String?>,
    private val fragment: JourneyFragment,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val lessons: MutableState<List<Lesson>>,
    private val userLessons: MutableState<List<com.dravilin.app.network.models.UserLesson>>,
    private val iqUnlocked: MutableState<Boolean>,
    private val iqSkills: MutableState<List<com.dravilin.app.network.models.SkillNode>>
) : () -> Unit {
    override fun invoke() {
        // A lesson with no id does nothing: no message is shown and no coroutine starts.
        val lessonId = lesson.id ?: return
        actionMessage.value = "Starting lesson..."
        // The flow sets its own outcome message, reloads the journey and opens the lesson.
        scope.launch {
            startLessonAndOpen(lessonId, fragment, actionMessage, lesson, loading, error, lessons, userLessons, iqUnlocked, iqSkills)
        }
    }
}
