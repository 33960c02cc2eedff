/*
 * Orders skills ascending by tier; skills in the same tier compare as zero, so a chained
 * comparator can break ties.
 */
package com.dravilin.app.ui.gurukul

import com.dravilin.app.network.models.SkillNode

private class TierComparator : Comparator<SkillNode> {

    override fun compare(
        firstSkill: SkillNode,
        secondSkill: SkillNode
    ): Int = compareValues(
        firstSkill.tier,
        secondSkill.tier
    )
}
