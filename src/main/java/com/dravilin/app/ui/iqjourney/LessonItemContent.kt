/*
 * Renders one lazy-list lesson row: it takes the lesson at the given index, finds the user's
 * progress record for it, builds the click handlers and passes them to LessonNodeItem. Screen
 * state arrives as MutableState holders that are read and written through IqJourneyFragment
 * helpers. Handlers are remembered, so recomposition reuses them.
 */
package com.dravilin.app.ui.iqjourney

import android.os.Bundle
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.fragment.findNavController
import com.dravilin.app.R
import com.dravilin.app.network.models.Lesson
import com.dravilin.app.network.models.UserLesson
import kotlinx.coroutines.CoroutineScope

/**
 * Index i must be valid for items, which should match the list the lazy list was sized from;
 * otherwise items[i] throws.
 */
class LessonItemContent(
    private val items: List<Lesson>,
    private val coroutineScope: CoroutineScope,
    private val fragment: IqJourneyFragment,
    private val userLessons: MutableState<List<UserLesson>>,
    private val userEqScore: MutableState<Int>,
    private val activeEthicalDilemmaLesson: MutableState<Lesson?>,
    private val actionMessage: MutableState<String?>,
    private val activeExerciseLesson: MutableState<Lesson?>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val lessons: MutableState<List<Lesson>>,
    private val iqUnlocked: MutableState<Boolean>
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
            val lesson = items[i]
            // Null when the user has no record for this lesson; if several records match, the
            // first one is used.
            val userLesson = IqJourneyFragment.readUserLessons(userLessons).firstOrNull { it.lessonId == lesson.id }
            // Rebuilt only when lesson, scope or fragment change; the state holders are captured
            // as objects, so later writes to them stay visible.
            val fragmentStartAction = remember(lesson, coroutineScope, fragment) { StartLessonAction(lesson, coroutineScope, userEqScore, activeEthicalDilemmaLesson, actionMessage, fragment, loading, error, lessons, userLessons, iqUnlocked) }
            val checkpointClickAction = remember(lesson, fragment) { OpenCheckpointAction(fragment, lesson) }
            val fragmentOpenExerciseAction = remember(fragment) { OpenExerciseAction(fragment) }
            val fragmentOpenDilemmaAction = remember(fragment) { OpenDilemmaAction(fragment) }
            // Exercise rewards need every checkpoint quiz completed first.
            val claimExerciseAction = remember(userLesson, lesson) {
                {
                    // Keyed on userLesson, so completing the lesson rebuilds this check. Example:
                    // a lesson with no checkpoints opens the exercise directly, while one with
                    // checkpoints and a null userLesson shows the message.
                    if (lesson.checkpoints.isNullOrEmpty() || userLesson?.isCompleted == true) {
                        IqJourneyFragment.writeActiveExerciseLesson(activeExerciseLesson, lesson)
                    } else {
                        IqJourneyFragment.writeActionMessage(actionMessage, "Complete all checkpoint quizzes before claiming exercise rewards.")
                    }
                }
            }
            // Below the required EQ score the ethical dilemma opens instead of the lesson.
            val fragmentOpenLessonDetailAction = remember(lesson, fragment) {
                {
                    // The score is read at click time, so it needs no remember key. The test is
                    // strict: with requiredEqXp 50, a score of 40 opens the dilemma and a score of
                    // 50 opens the detail screen.
                    if (IqJourneyFragment.readUserEqScore(userEqScore) < lesson.requiredEqXp) {
                        IqJourneyFragment.writeActiveEthicalDilemmaLesson(activeEthicalDilemmaLesson, lesson)
                    } else {
                        val fragmentBundle = Bundle(); fragmentBundle.putString("slug", lesson.slug); fragmentBundle.putString("lessonId", lesson.id)
                        fragment.findNavController().navigate(R.id.nav_lesson_detail, fragmentBundle)
                    }
                }
            }
            LessonNodeItem(lesson, userLesson, fragmentStartAction, checkpointClickAction, fragmentOpenExerciseAction, fragmentOpenDilemmaAction, claimExerciseAction, fragmentOpenLessonDetailAction)
    }
}
