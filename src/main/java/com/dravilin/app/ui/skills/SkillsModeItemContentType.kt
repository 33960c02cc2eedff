/*
 * Turns a content-type function on mode names into a lookup by index over the mode list.
 */
package com.dravilin.app.ui.skills

class SkillsModeItemContentType(
    private val contentType: (String) -> Any?,
    private val items: List<String>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
