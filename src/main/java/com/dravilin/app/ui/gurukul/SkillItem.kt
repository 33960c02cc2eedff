/*
 * Renders one skill row of a lazy list as an InfoCard, taking the SkillNode at index from items.
 * The title, subtitle and status color come from the skill's fields. Clicks go to the handler
 * built by skillClickAction. The card body is filled by skillCardContent with the same skill,
 * fragment and shared dialog states.
 */
package com.dravilin.app.ui.gurukul

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.dravilin.app.network.models.LessonCheckpoint
import com.dravilin.app.network.models.SkillNode
import com.dravilin.app.ui.common.InfoCard
import com.dravilin.app.ui.common.safeText

@Composable
private fun LazyItemScope.SkillItem(
    items: List<SkillNode>,
    index: Int,
    fragment: GurukulFragment,
    showLockDialog: MutableState<Boolean>,
    activeQuizzesShortcutLesson: MutableState<LessonCheckpoint?>
) {

    // An index outside items throws, so callers must pass an index within the list they hand in.
    val skill = items[index]

    InfoCard(
        title =
            "Tier ${skill.tier}: " +
                safeText(
                    skill.title,
                    "Skill"
                ),

        subtitle =
            "${safeText(
                skill.brainArea,
                "Brain area"
            )} - " +
                safeText(
                    skill.description,
                    "Practice skill"
                ),

        modifier =
            Modifier.clickable(
                onClick =
                    remember(
                        skill,
                        fragment
                    ) {
                        // The handler is remembered with only skill and fragment as keys, so a new
                        // showLockDialog state object is not picked up until one of those keys
                        // changes.
                        skillClickAction(
                            skill = skill,
                            fragment = fragment,
                            showLockDialog = showLockDialog
                        )
                    }
            ),

        statusColor =
            Color(
                if (skill.isUnlocked) {
                    0xFF16A34A
                } else {
                    0xFF94A3B8
                }
            )
    ) {
        skillCardContent(
            skill = skill,
            fragment = fragment,
            showLockDialog = showLockDialog,
            activeQuizzesShortcutLesson =
                activeQuizzesShortcutLesson
        )
    }
}
