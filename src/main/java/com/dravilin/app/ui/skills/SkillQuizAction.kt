/*
 * Click handler for the Quiz button, using the same streak and EqXp gate as the lesson handlers.
 * When the gate passes it either navigates straight to the quiz screen with a quizId argument or
 * writes the lesson into activeQuizzesShortcutLesson. When the gate fails it stores the skill in
 * showLockDialog instead.
 */
package com.dravilin.app.ui.skills

import android.os.Bundle

import androidx.compose.runtime.MutableState
import androidx.navigation.fragment.findNavController

import com.dravilin.app.R
import com.dravilin.app.network.models.Lesson
import com.dravilin.app.network.models.SkillNode

class SkillQuizAction(
    private val skill: SkillNode,
    private val fragment: SkillsFragment,
    private val showLockDialog: MutableState<SkillNode?>,
    private val activeQuizzesShortcutLesson: MutableState<Lesson?>
) : () -> Unit {
    override fun invoke() {
                                    val userStreak = skill.userStreak
                                    val userEqXp = skill.userEqXp
                                    val requiredEqXp = skill.linkedLesson?.requiredEqXp ?: 0
                                    val requiredStreak = skill.linkedLesson?.requiredStreak ?: 0
                                    if (userStreak >= requiredStreak && userEqXp >= requiredEqXp) {
                                        // A null linkedLesson makes both requirements 0, so the
                                        // gate passes, but let skips its body and the click does
                                        // nothing.
                                        skill.linkedLesson?.let { lesson ->
                                            // Go straight to the quiz only when the lesson has a single quiz and no checkpoint quizzes
                                            if (!lesson.quizId.isNullOrEmpty() && lesson.checkpoints.orEmpty().none { checkpoint -> !checkpoint.quizzes.isNullOrEmpty() }) {
                                                val args = Bundle().apply { putString("quizId", lesson.quizId) }
                                                fragment.findNavController().navigate(R.id.nav_quiz, args)
                                            } else {
                                                // Reached when quizId is empty or any checkpoint has
                                                // quizzes, for example a quizId plus one checkpoint
                                                // with two quizzes; also reached when neither
                                                // exists.
                                                activeQuizzesShortcutLesson.value = lesson
                                            }
                                        }
                                    } else {
                                        showLockDialog.value = skill
                                    }
                                }
}
