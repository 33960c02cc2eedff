/*
 * Wraps another skill comparator and breaks its ties by title. With tier-first ordering, two
 * tier-1 skills titled "B" and "A" come out as "A" then "B".
 */
package com.dravilin.app.ui.gurukul

import com.dravilin.app.network.models.SkillNode

private class TitleThenComparator(
    private val previousComparator: Comparator<SkillNode>
) : Comparator<SkillNode> {

    override fun compare(
        firstSkill: SkillNode,
        secondSkill: SkillNode
    ): Int {

        val comparison =
            previousComparator.compare(
                firstSkill,
                secondSkill
            )

        if (comparison != 0) {
            return comparison
        }

        return compareValues(
            firstSkill.title,
            secondSkill.title
        )
    }
}
