/*
 * Click handler for a lesson. It checks the EQ gate synchronously, then hands the network work to
 * startLessonFlow on the supplied scope. Most constructor parameters are only forwarded to
 * startLessonFlow.
 */
package com.dravilin.app.ui.iqjourney

import androidx.compose.runtime.MutableState
import com.dravilin.app.network.models.Lesson
import com.dravilin.app.network.models.UserLesson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Starts a lesson, or shows the ethical dilemma when the user's EQ score is below the lesson's requirement.
 */
internal class StartLessonAction(
    private val lesson: Lesson,
    private val scope: CoroutineScope,
    private val userEqScore: MutableState<Int>,
    private val activeEthicalDilemmaLesson: MutableState<Lesson?>,
    private val actionMessage: MutableState<String?>,
    private val fragment: IqJourneyFragment,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val lessons: MutableState<List<Lesson>>,
    private val userLessons: MutableState<List<UserLesson>>,
    private val iqUnlocked: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // A lesson without an id does nothing: it shows no dilemma, sets no message and sends no
        // request.
        val id = lesson.id ?: return
        // Only a score strictly below the requirement blocks the lesson. With a score of 40 and
        // requiredEqXp of 50, the dilemma lesson is set and nothing is sent; a score of exactly 50
        // proceeds.
        if (userEqScore.value < lesson.requiredEqXp) {
            activeEthicalDilemmaLesson.value = lesson
            return
        }
        // This is set before launching so the message shows at once, before the request finishes.
        actionMessage.value = "Starting lesson..."
        // The launch returns immediately, and the coroutine's lifetime follows the given scope.
        scope.launch {
            startLessonFlow(
                id,
                fragment,
                actionMessage,
                lesson,
                loading,
                error,
                lessons,
                userLessons,
                iqUnlocked,
                userEqScore
            )
        }
    }
}
