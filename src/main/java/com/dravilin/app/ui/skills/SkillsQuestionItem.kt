package com.dravilin.app.ui.skills

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.graphics.Color
import com.dravilin.app.ui.common.InfoCard

class SkillsQuestionItem(
    private val items: List<SkillQuestion>,
    private val answers: SnapshotStateMap<Int, Any?>
) {
    /**
     * Reading answers here recomposes this row when an answer for its index changes.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val q = items[index]
        // Numbering is one-based, so index 0 shows as "1. <title>".
        InfoCard(
            title = "${index + 1}. ${q.title}",
            body = q.options.joinToString("\n", transform = QuestionOptionLabel(answers, index)),
            brain = Color(if (answers.containsKey(index)) 0xFF2563EB else 0xFF94A3B8),
            content = QuestionContent(q, index, answers)
        )
    }
}
