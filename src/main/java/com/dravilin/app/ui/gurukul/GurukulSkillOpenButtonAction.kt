/*
 * Callable that sends the user to the lesson detail screen with the skill's linkedLessonId, or
 * stores the skill in showLockDialog when streak or EQ XP falls short of the lesson's requirement.
 */
package com.dravilin.app.ui.gurukul

import android.os.Bundle
import androidx.compose.runtime.MutableState
import androidx.navigation.fragment.findNavController
import com.dravilin.app.R
import com.dravilin.app.network.models.SkillNode

internal class GurukulSkillOpenButtonAction(
    private val skill: SkillNode,
    private val fragment: GurukulFragment,
    private val showLockDialog: MutableState<SkillNode?>,
) : () -> Unit {
    override fun invoke() {
        // Both checks must pass; with no linked lesson, both thresholds are 0.
        if (skill.userStreak >= (skill.linkedLesson?.requiredStreak ?: 0) && skill.userEqXp >= (skill.linkedLesson?.requiredEqXp ?: 0)) {
            val bundle = Bundle().apply { putString("lessonId", skill.linkedLessonId) }
            fragment.findNavController().navigate(R.id.nav_lesson_detail, bundle)
        } else {
            showLockDialog.value = skill
        }
    }
}
