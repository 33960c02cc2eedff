/*
 * Applies the same gate as the lesson button's handler in a separate function object. When the
 * user's streak and EqXp reach the linked lesson's requirements it opens the lesson detail screen
 * with the lessonId argument; otherwise it stores the skill in showLockDialog.
 */
package com.dravilin.app.ui.skills

import android.os.Bundle

import androidx.compose.runtime.MutableState
import androidx.navigation.fragment.findNavController

import com.dravilin.app.R
import com.dravilin.app.network.models.SkillNode

class SkillOpenLessonInColumnAction(
    private val skill: SkillNode,
    private val fragment: SkillsFragment,
    private val showLockDialog: MutableState<SkillNode?>
) : () -> Unit {
    override fun invoke() {
                                    val userStreak = skill.userStreak
                                    val userEqXp = skill.userEqXp
                                    val requiredEqXp = skill.linkedLesson?.requiredEqXp ?: 0
                                    // With no linked lesson both requirements become 0, so streak
                                    // and EqXp values of at least 0 pass and navigation runs with
                                    // linkedLessonId as is.
                                    val requiredStreak = skill.linkedLesson?.requiredStreak ?: 0
                                    if (userStreak >= requiredStreak && userEqXp >= requiredEqXp) {
                                        val args = Bundle().apply { putString("lessonId", skill.linkedLessonId) }
                                        fragment.findNavController().navigate(R.id.nav_lesson_detail, args)
                                    } else {
                                        // Writing the state is how the lock dialog gets requested;
                                        // the handler itself shows nothing.
                                        showLockDialog.value = skill
                                    }
                                }
}
