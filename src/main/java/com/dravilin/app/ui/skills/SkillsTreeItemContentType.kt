/*
 * Looks up the skill node at an index and passes it to the supplied content-type function.
 */
package com.dravilin.app.ui.skills

import com.dravilin.app.network.models.SkillNode

class SkillsTreeItemContentType(
    private val contentType: (SkillNode) -> Any?,
    private val items: List<SkillNode>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
