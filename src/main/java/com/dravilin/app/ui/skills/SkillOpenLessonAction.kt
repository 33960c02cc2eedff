/*
 * Click handler that opens the skill's linked lesson when the user meets its requirements and
 * otherwise flags the skill for the lock dialog. It passes linkedLessonId under the lessonId key
 * to the lesson detail destination, and missing lesson requirements default to 0.
 */
package com.dravilin.app.ui.skills

import android.os.Bundle

import androidx.compose.runtime.MutableState
import androidx.navigation.fragment.findNavController

import com.dravilin.app.R
import com.dravilin.app.network.models.SkillNode

class SkillOpenLessonAction(
    private val skill: SkillNode,
    private val fragment: SkillsFragment,
    private val showLockDialog: MutableState<SkillNode?>
) : () -> Unit {
    override fun invoke() {
            val userStreak = skill.userStreak
            val userEqXp = skill.userEqXp
            val requiredEqXp = skill.linkedLesson?.requiredEqXp ?: 0
            val requiredStreak = skill.linkedLesson?.requiredStreak ?: 0
            // Both thresholds must be met; for example, streak 3 against a required 5 shows the
            // lock dialog even when there is enough EqXp.
            if (userStreak >= requiredStreak && userEqXp >= requiredEqXp) {
                val args = Bundle().apply { putString("lessonId", skill.linkedLessonId) }
                fragment.findNavController().navigate(R.id.nav_lesson_detail, args)
            } else {
                showLockDialog.value = skill
            }
        }
}
