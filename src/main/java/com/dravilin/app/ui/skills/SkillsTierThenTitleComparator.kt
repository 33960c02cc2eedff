/*
 * Chains the supplied comparator with a title comparison, used only when the first comparator
 * returns zero.
 */
package com.dravilin.app.ui.skills

import com.dravilin.app.network.models.SkillNode

class SkillsTierThenTitleComparator(
    private val thenBy: Comparator<SkillNode>
) : Comparator<SkillNode> {
    override fun compare(a: SkillNode, b: SkillNode): Int {
        val tierCompare = thenBy.compare(a, b)
        return if (tierCompare != 0) tierCompare else compareValues(a.title, b.title)
    }
}
