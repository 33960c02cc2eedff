/*
 * Renders one skill node as a card in a lazy list, with text that depends on whether the shared
 * sub-tab is exactly "Gurukul". Tapping the card runs SkillOpenLessonAction with the node,
 * fragment and lock-dialog state. The trailing slot hands those, plus the quiz shortcut lesson
 * state, to SkillActionsContent.
 */
package com.dravilin.app.ui.skills

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.dravilin.app.network.models.SkillNode
import com.dravilin.app.ui.common.InfoCard
import com.dravilin.app.ui.common.safeText

class SkillsTreeItem(
    private val items: List<SkillNode>,
    private val fragment: SkillsFragment,
    private val treeSubTab: MutableState<String>,
    private val showLockDialog: MutableState<SkillNode?>,
    private val activeQuizzesShortcutLesson: MutableState<com.dravilin.app.network.models.Lesson?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val node = items[index]
        // The match is exact and case-sensitive, and any other sub-tab value drops the tier prefix
        // and uses a different title fallback.
        val isGurukulTree = treeSubTab.value == "Gurukul"
        // For example, a tier 2 node gets a title starting "Tier 2: ".
        val title = if (isGurukulTree) "Tier ${node.tier}: ${safeText(node.title, "Skill")}" else safeText(node.title, "Safety Drill")
        val subtitle = "${safeText(node.brainArea, "Brain area")} - ${safeText(node.description, "Practice skill")}"
        // The accent is green for unlocked nodes and grey otherwise, but the card is clickable
        // either way.
        val brain = Color(if (node.isUnlocked) 0xFF16A34A else 0xFF94A3B8)

        InfoCard(
            title = title,
            body = subtitle,
            modifier = Modifier.clickable(onClick = SkillOpenLessonAction(node, fragment, showLockDialog)),
            accent = brain,
            trailing = { SkillActionsContent(node, fragment, showLockDialog, activeQuizzesShortcutLesson) }
        )
    }
}
