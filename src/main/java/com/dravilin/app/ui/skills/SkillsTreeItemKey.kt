/*
 * Turns a key function on nodes into a lookup by index over the node list.
 */
package com.dravilin.app.ui.skills

import com.dravilin.app.network.models.SkillNode

class SkillsTreeItemKey(
    private val key: (SkillNode) -> Any?,
    private val items: List<SkillNode>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
