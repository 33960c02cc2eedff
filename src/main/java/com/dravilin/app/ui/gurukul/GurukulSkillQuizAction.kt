/*
 * Handles the Explore Quiz click: after the same streak and EQ XP gate used for opening a lesson,
 * it either jumps straight to a lone quiz or hands the lesson to the quizzes shortcut dialog
 * state.
 */
package com.dravilin.app.ui.gurukul

import android.os.Bundle
import androidx.compose.runtime.MutableState
import androidx.navigation.fragment.findNavController
import com.dravilin.app.R
import com.dravilin.app.network.models.Lesson
import com.dravilin.app.network.models.SkillNode

internal class GurukulSkillQuizAction(
    private val skill: SkillNode,
    private val fragment: GurukulFragment,
    private val showLockDialog: MutableState<SkillNode?>,
    private val activeQuizzesShortcutLesson: MutableState<Lesson?>,
) : () -> Unit {
    override fun invoke() {
        if (skill.userStreak >= (skill.linkedLesson?.requiredStreak ?: 0) && skill.userEqXp >= (skill.linkedLesson?.requiredEqXp ?: 0)) {
            // If the gate passes but there is no linked lesson, the click does nothing.
            skill.linkedLesson?.let { lesson ->
                val flatQuizId = lesson.quizId
                val hasCheckpointQuiz = lesson.checkpoints.orEmpty().any { !it.quizzes.isNullOrEmpty() }

                // Direct navigation happens only when there is a flat quiz and no checkpoint
                // quizzes; a quizId plus one checkpoint quiz goes to the dialog instead.
                if (!flatQuizId.isNullOrEmpty() && !hasCheckpointQuiz) {
                    val bundle = Bundle().apply { putString("quizId", lesson.quizId) }
                    fragment.findNavController().navigate(R.id.nav_quiz, bundle)
                } else {
                    // Show active quizzes shortcut dialog
                    activeQuizzesShortcutLesson.value = lesson
                }
            }
        } else {
            showLockDialog.value = skill
        }
    }
}
