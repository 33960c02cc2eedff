/*
 * Gives every in-range question index the content type null, so all questions share one.
 */
package com.dravilin.app.ui.skills

internal class SkillsIndexedContentType(
    private val items: List<SkillQuestion>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
