/*
 * Orders skill nodes by ascending tier, with no tie-break between equal tiers.
 */
package com.dravilin.app.ui.skills

import com.dravilin.app.network.models.SkillNode

class SkillsTierComparator : Comparator<SkillNode> {
    override fun compare(a: SkillNode, b: SkillNode): Int = compareValues(a.tier, b.tier)
}
