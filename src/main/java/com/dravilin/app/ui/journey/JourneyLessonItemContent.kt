/*
 * Renders one lesson row of a lazy list. It picks the lesson at the given index and finds the
 * user's progress entry for it. It then builds remembered action objects bound to the fragment and
 * passed to LessonNodeItem. The MutableState holders come from the caller and are shared with it,
 * and only LessonStartAction receives the loading, error, lessons, progress and IQ state.
 */
package com.dravilin.app.ui.journey

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.dravilin.app.network.models.Lesson
import com.dravilin.app.network.models.UserLesson

// Lazy-list item content that renders the lesson node at the given index.
class JourneyLessonItemContent(
    private val items: List<Lesson>,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val fragment: JourneyFragment,
    private val userLessons: androidx.compose.runtime.MutableState<List<UserLesson>>,
    private val actionMessage: androidx.compose.runtime.MutableState<String?>,
    private val loading: androidx.compose.runtime.MutableState<Boolean>,
    private val error: androidx.compose.runtime.MutableState<String?>,
    private val lessons: androidx.compose.runtime.MutableState<List<Lesson>>,
    private val iqUnlocked: androidx.compose.runtime.MutableState<Boolean>,
    private val iqSkills: androidx.compose.runtime.MutableState<List<com.dravilin.app.network.models.IQSkillMeta>>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must lie within items, or this throws IndexOutOfBoundsException.
        val lesson = items[index]
        // lu is null when the user has no entry for this lesson; if there are duplicates, the
        // first one wins.
        val lu = userLessons.value.firstOrNull { it.lessonId == lesson.id }
        lesson.checkpoints?.isEmpty()

        // Recreated only when lesson, scope or fragment change; the state holders are not keys, so
        // the first instances passed in stay captured.
        val onStart = remember(lesson, scope, fragment) {
            LessonStartAction(lesson, scope, actionMessage, fragment, loading, error, lessons, userLessons, iqUnlocked, iqSkills)
        }

        val onCheckpoint = remember(lesson, fragment) {
            LessonCheckpointAction(fragment, lesson)
        }

        // Keyed only on fragment, so one action instance serves every lesson while the fragment
        // stays the same.
        val onSelect = remember(fragment) { LessonSelectAction(fragment) }

        val onInfo = remember(fragment) { LessonInfoAction(fragment) }

        val onRetry = remember(fragment) { LessonRetryAction(fragment) }

        val onDetail = remember(lesson, fragment) {
            LessonDetailAction(lesson, fragment)
        }
        LessonNodeItem(
            lesson,
            lu,
            onStart,
            onCheckpoint,
            onSelect,
            onInfo,
            onRetry,
            onDetail
        )
    }

}
