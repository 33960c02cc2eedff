/*
 * Click handler for a skill's Open button: it opens the linked lesson if the user meets its streak
 * and EQ XP requirements, and otherwise asks for the lock dialog.
 */
package com.dravilin.app.ui.gurukul

import android.os.Bundle
import androidx.compose.runtime.MutableState
import androidx.navigation.fragment.findNavController
import com.dravilin.app.R
import com.dravilin.app.network.models.SkillNode

internal class GurukulSkillOpenAction(
    private val skill: SkillNode,
    private val fragment: GurukulFragment,
    private val showLockDialog: MutableState<SkillNode?>,
) : () -> Unit {
    override fun invoke() {
        // Missing requirements count as 0; for example, a streak of 3 against a requiredStreak of
        // 5 fails and sets the lock dialog.
        if (skill.userStreak >= (skill.linkedLesson?.requiredStreak ?: 0) && skill.userEqXp >= (skill.linkedLesson?.requiredEqXp ?: 0)) {
            val bundle = Bundle().apply { putString("lessonId", skill.linkedLessonId) }
            fragment.findNavController().navigate(R.id.nav_lesson_detail, bundle)
        } else {
            showLockDialog.value = skill
        }
    }
}
